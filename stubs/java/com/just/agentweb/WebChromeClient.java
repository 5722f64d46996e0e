// Stand-in for AgentWeb, not served by any registry here, written for this project.
package com.just.agentweb;

/**
 * Chrome client base that the project's chrome clients extend; it adds nothing to the platform's.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
}
