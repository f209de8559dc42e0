/*
 * Contract for producing a Jira issue preview string from an issue key and the issue's URL.
 */
package com.lantetix.issuepreview.confluence.component;

import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.sal.api.net.ResponseException;

public interface IssuePreviewComponent {
    public String getIssuePreview(String issueKey, String issueURL)
            throws CredentialsRequiredException, ResponseException;
}
