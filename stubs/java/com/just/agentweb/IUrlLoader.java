// Stand-in for AgentWeb, not served by any registry here, written for this project.
package com.just.agentweb;

/**
 * Loads addresses into the web view of an {@link AgentWeb}.
 */
public interface IUrlLoader {

    void loadUrl(String url);
}
