// Stand-in for Fragmentation (not served by any registry here), written for this project.
package me.yokeyword.fragmentation.helper;

/**
 * Receives exceptions reported to Fragmentation.
 */
public interface ExceptionHandler {

    /** Called with a reported exception. */
    void onException(Exception e);
}
