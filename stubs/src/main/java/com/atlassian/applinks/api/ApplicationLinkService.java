package com.atlassian.applinks.api;

import java.util.List;

/** Stand-in for the applinks API's link service: holds the application links it was given. */
public class ApplicationLinkService
{
    private final List<ApplicationLink> applicationLinks;

    public ApplicationLinkService(final List<ApplicationLink> applicationLinks)
    {
        this.applicationLinks = applicationLinks;
    }

    public Iterable<ApplicationLink> getApplicationLinks()
    {
        return applicationLinks;
    }
}
