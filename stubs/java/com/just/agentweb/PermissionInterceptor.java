// Stand-in for AgentWeb, not served by any registry here, written for this project.
package com.just.agentweb;

/**
 * Asked before a page is granted a permission; returning true stops the request.
 */
public interface PermissionInterceptor {

    boolean intercept(String url, String[] permissions, String action);
}
