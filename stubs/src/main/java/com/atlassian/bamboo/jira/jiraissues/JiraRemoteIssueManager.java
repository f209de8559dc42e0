package com.atlassian.bamboo.jira.jiraissues;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.bamboo.applinks.CredentialsRequiredContextException;
import com.atlassian.bamboo.project.Project;
import com.atlassian.sal.api.net.ResponseException;

/**
 * Stand-in for Bamboo's Jira issue manager: every project and Jira project key go to Bamboo's
 * primary Jira link, the first link of type "jira", or null when there is none.
 */
public class JiraRemoteIssueManager
{
    private final ApplicationLinkService applicationLinkService;

    public JiraRemoteIssueManager(final ApplicationLinkService applicationLinkService)
    {
        this.applicationLinkService = applicationLinkService;
    }

    public ApplicationLink getJiraApplicationLink(final String jiraProjectKey, final Project project) throws CredentialsRequiredContextException, ResponseException
    {
        for (ApplicationLink applicationLink : applicationLinkService.getApplicationLinks())
        {
            if ("jira".equals(applicationLink.getType()))
            {
                return applicationLink;
            }
        }
        return null;
    }
}
