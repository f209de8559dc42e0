/*
 * Fetches an issue preview from a linked Jira instance and adjusts the returned markup for display
 * in Confluence. getIssuePreview first asks getApplicationLink for the Jira link whose RPC URL
 * prefixes the issue URL. It then builds the REST path with encodePathSegment, runs a GET as the
 * current user, and makes two string rewrites to the response. When no link matches, it returns
 * null without making any request.
 */
package com.lantetix.issuepreview.confluence.component;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkRequest;
import com.atlassian.applinks.api.ApplicationLinkRequestFactory;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.ResponseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.inject.Inject;

import org.springframework.stereotype.Repository;

@Repository
public class IssuePreviewComponentImpl implements IssuePreviewComponent {
    private static final String ISSUE_PREVIEW_FOR_JIRA_URL = "/rest/issuepreview/latest/getissue/";

    @ComponentImport
    private final ApplicationLinkService applicationLinkService;

    @Inject
    public IssuePreviewComponentImpl(ApplicationLinkService applicationLinkService) {
        this.applicationLinkService = applicationLinkService;
    }

    /**
     * Fetches the issue preview from the linked Jira instance whose RPC URL prefixes the given issue URL.
     *
     * @throws CredentialsRequiredException when authentication is required the first time a request is executed.
     */
    @Override
    public String getIssuePreview(String issueKey, String issueURL) throws CredentialsRequiredException, ResponseException {
        ApplicationLink jiraApplicationLink = getApplicationLink(issueURL);
        if (jiraApplicationLink == null) {
            return null;
        }

        // Requests made through this factory carry the current user's identity to Jira, so the
        // preview reflects what that user may see.
        ApplicationLinkRequestFactory requestFactory = jiraApplicationLink.createImpersonatingAuthenticatedRequestFactory();
        // Example: a link whose RPC URL is [rpc-url] and issue key ABC-1 give
        // [rpc-url]/rest/issuepreview/latest/getissue/ABC-1.
        ApplicationLinkRequest request = requestFactory.createRequest(Request.MethodType.GET, jiraApplicationLink.getRpcUrl() + ISSUE_PREVIEW_FOR_JIRA_URL + encodePathSegment(issueKey));

        // The regex matches the literal text src=\"/, which is a src attribute escaped inside a
        // JSON string. Only sources that begin with a slash are prefixed with the RPC URL.
        String result = request.execute();
        // replace escaped relative image paths (src=\"/secure/images/) with full image paths (src=\"[server-base-url]/secure/images/)
        result = result.replaceAll("src=\\\\\"/", "src=\\\\\"" + jiraApplicationLink.getRpcUrl().toString() + "/");
        // add wiki-content class if it's not already there
        if (!result.contains("property-list wiki-content")) {
            // replace changes every occurrence of property-list, not just the first.
            result = result.replace("property-list", "property-list wiki-content");
        }
        return result;
    }

    /**
     * URLEncoder does form encoding, so spaces come out as +, which is turned into %20. Dots are
     * escaped to %2E, so "a b.c" becomes a%20b%2Ec. UTF-8 is a charset every Java platform must
     * support, and the catch only wraps the checked exception.
     */
    private static String encodePathSegment(String segment) {
        try {
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20").replace(".", "%2E");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the first link, in the service's order, whose type string is "jira" and whose RPC
     * URL is a prefix of issueURL. A null issueURL or no match gives null.
     */
    private ApplicationLink getApplicationLink(String issueURL) {
        for (ApplicationLink applicationLink : applicationLinkService.getApplicationLinks()) {
            if ("jira".equals(applicationLink.getType().toString())) {
                if (issueURL != null && issueURL.startsWith(applicationLink.getRpcUrl().toString())) {
                    return applicationLink;
                }
            }
        }
        return null;
    }
}
