package com.atlassian.applinks.api;

import java.net.URI;

/**
 * Stand-in for the applinks API's application link: a linked application's type, such as "jira",
 * and its RPC URL.
 */
public class ApplicationLink
{
    private final String type;
    private final URI rpcUrl;

    public ApplicationLink(final String type, final URI rpcUrl)
    {
        this.type = type;
        this.rpcUrl = rpcUrl;
    }

    public String getType()
    {
        return type;
    }

    public URI getRpcUrl()
    {
        return rpcUrl;
    }

    /** The stand-in host has no users, so requests go out without credentials. */
    public ApplicationLinkRequestFactory createImpersonatingAuthenticatedRequestFactory()
    {
        // This never throws CredentialsRequiredException, unlike applinks.
        return ApplicationLinkRequest::new;
    }
}
