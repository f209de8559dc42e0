package com.atlassian.applinks.api;

import com.atlassian.sal.api.net.Request;

/** Stand-in for the applinks API's request factory: creates requests to a linked application. */
public interface ApplicationLinkRequestFactory
{
    ApplicationLinkRequest createRequest(Request.MethodType methodType, String url) throws CredentialsRequiredException;
}
