// Stand-in for Fragmentation (not served by any registry here), written for this project.
package me.yokeyword.fragmentation;

import me.yokeyword.fragmentation.helper.ExceptionHandler;

/**
 * Global Fragmentation settings, set once through {@link #builder()}.
 */
public class Fragmentation {

    /** Stack view mode: no stack view. */
    public static final int NONE = 0;

    private final int stackViewMode;
    private final boolean debug;
    private final ExceptionHandler handler;

    Fragmentation(FragmentationBuilder builder) {
        this.stackViewMode = builder.stackViewMode;
        this.debug = builder.debug;
        this.handler = builder.handler;
    }

    /** Starts the settings. */
    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    /**
     * Collects the settings; {@link #install()} applies them.
     */
    public static class FragmentationBuilder {

        private int stackViewMode = NONE;
        private boolean debug;
        private ExceptionHandler handler;

        FragmentationBuilder() {
        }

        /** Sets the stack view mode, such as {@link #NONE}. */
        public FragmentationBuilder stackViewMode(int mode) {
            this.stackViewMode = mode;
            return this;
        }

        /** Sets debug mode. */
        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Sets the handler of reported exceptions. */
        public FragmentationBuilder handleException(ExceptionHandler handler) {
            this.handler = handler;
            return this;
        }

        /** Applies the settings. */
        public Fragmentation install() {
            return new Fragmentation(this);
        }
    }
}
