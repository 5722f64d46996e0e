// Stand-in for AgentWeb, not served by any registry here, written for this project.
package com.just.agentweb;

/**
 * Holds the choice of how links to other apps are opened. This stand-in leaves such links to
 * the project's own web view client, so the choice is accepted and not acted on.
 */
public final class DefaultWebClient {

    private DefaultWebClient() {
    }

    /** How a link that another app handles is opened. */
    public enum OpenOtherPageWays {
        DERECT, ASK, DISALLOW
    }
}
