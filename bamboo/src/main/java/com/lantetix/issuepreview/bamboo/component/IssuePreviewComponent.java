/*
 * Contract for fetching a Jira issue preview as a string, located by issue key with either a
 * Bamboo project key or an issue URL.
 */
package com.lantetix.issuepreview.bamboo.component;

import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.sal.api.net.ResponseException;

public interface IssuePreviewComponent
{
    public String getIssuePreview(final String issueKey, final String bambooProjectKey, final String issueURL, final String source) throws CredentialsRequiredException, ResponseException;
}
