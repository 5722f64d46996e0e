// Stand-in for AgentWeb, not served by any registry here, written for this project.
package com.just.agentweb;

/**
 * Passes the host's lifecycle on to the web view of an {@link AgentWeb}.
 */
public interface WebLifeCycle {

    void onResume();

    void onPause();

    void onDestroy();
}
