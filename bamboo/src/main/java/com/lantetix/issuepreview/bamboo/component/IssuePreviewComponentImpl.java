/*
 * Proxies a Jira issue preview request through a Bamboo application link. getIssuePreview picks
 * the Jira link in one of two ways: by matching the issue URL against each Jira link's RPC URL,
 * or, when there is no URL, from the issue key's project prefix and the Bamboo project. If no link
 * is found it returns null without sending anything. Otherwise it sends a GET as the current user
 * and returns the raw response body.
 */
package com.lantetix.issuepreview.bamboo.component;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkRequest;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.bamboo.applinks.CredentialsRequiredContextException;
import com.atlassian.bamboo.jira.jiraissues.JiraRemoteIssueManager;
import com.atlassian.bamboo.project.Project;
import com.atlassian.bamboo.project.ProjectManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.ResponseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class IssuePreviewComponentImpl implements IssuePreviewComponent
{
    private static final Logger LOG = LoggerFactory.getLogger(IssuePreviewComponentImpl.class);
    /**
     * Appended to the link's RPC URL, followed by the encoded issue key and a source query
     * parameter.
     */
    private static final String ISSUE_PREVIEW_FOR_JIRA_URL = "/rest/issuepreview/latest/getissue/";
    @ComponentImport
    private final ApplicationLinkService applicationLinkService;
    @ComponentImport
    private final JiraRemoteIssueManager jiraRemoteIssueManager;
    @ComponentImport
    private final ProjectManager projectManager;

    @Inject
    public IssuePreviewComponentImpl(final ApplicationLinkService applicationLinkService, final JiraRemoteIssueManager jiraRemoteIssueManager, final ProjectManager projectManager)
    {
        this.applicationLinkService = applicationLinkService;
        this.jiraRemoteIssueManager = jiraRemoteIssueManager;
        this.projectManager = projectManager;
    }

    @Override
    public String getIssuePreview(final String issueKey, final String bambooProjectKey, final String issueURL, final String source) throws CredentialsRequiredException, ResponseException
    {
        ApplicationLink jiraApplicationLink;

        // A non-null issue URL takes precedence; the Bamboo project key is consulted only when no
        // URL is supplied.
        if(issueURL == null)
        {
            jiraApplicationLink = getApplicationLink(issueKey, bambooProjectKey);
        }
        else
        {
            jiraApplicationLink = getApplicationLink(issueURL);
        }

        if(jiraApplicationLink == null)
        {
            return null;
        }

        // For key ABC-1 and source x the URL ends in
        // /rest/issuepreview/latest/getissue/ABC-1?source=x; credential and response exceptions
        // from execute propagate to the caller.
        final ApplicationLinkRequest request = jiraApplicationLink.createImpersonatingAuthenticatedRequestFactory().createRequest(Request.MethodType.GET, jiraApplicationLink.getRpcUrl() + ISSUE_PREVIEW_FOR_JIRA_URL + encode(issueKey) + "?source=" + encode(source));

        return request.execute();
    }

    private static String encode(final String value)
    {
        try
        {
            // String.valueOf turns null into the text "null"; the replace converts the form-style
            // "+" for spaces to %20, so "a b" becomes "a%20b", while a literal plus was already
            // encoded as %2B.
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private ApplicationLink getApplicationLink(final String issueKey, final String bambooProjectKey)
    {
        final Project bambooProject = projectManager.getProjectByKey(bambooProjectKey);

        // A null key, a key without a hyphen or an unknown Bamboo project yields null rather than
        // an exception.
        if (issueKey != null && issueKey.contains("-") && bambooProject != null)
        {
            try
            {
                // Takes the text before the first hyphen, so "ABC-123" gives Jira project key
                // "ABC".
                final String jiraProjectKey = issueKey.substring(0, issueKey.indexOf("-"));
                return jiraRemoteIssueManager.getJiraApplicationLink(jiraProjectKey, bambooProject);
            }
            catch (CredentialsRequiredContextException | ResponseException e)
            {
                LOG.error("cannot connect to jira application link for issue key: " + issueKey);
                return null;
            }
        }
        return null;
    }

    private ApplicationLink getApplicationLink(final String issueURL)
    {
        for (ApplicationLink applicationLink : applicationLinkService.getApplicationLinks())
        {
            // Only Jira-type links are considered; the first one in iteration order whose RPC URL
            // is a string prefix of the issue URL wins.
            if ("jira".equals(applicationLink.getType().toString()))
            {
                if (issueURL.startsWith(applicationLink.getRpcUrl().toString()))
                {
                    return applicationLink;
                }
            }
        }
        return null;
    }
}
