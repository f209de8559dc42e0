/*
 * Checks the Confluence preview endpoint against one stub Jira and a stub host whose links point
 * at that Jira, both on ports the system picks. Tests compare the host's answer with what the stub
 * Jira echoes of the request it receives.
 */
package com.lantetix.issuepreview.confluence.rest;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Host;
import stubs.Jira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IssuePreviewRestTest {
    private static final String PREVIEW = "/rest/issuepreview/latest/getissue/";
    private static HttpServer jira;
    private static HttpServer host;
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        jira = Jira.start(0);
        url = "http://localhost:" + jira.getAddress().getPort();
        // The non-Jira link and the Jira link on ".../missing" answer 404, which gives 204.
        host = Host.start("0", "confluence=" + url + "/browse", "jira=" + url + "/missing", "jira=" + url);
    }

    @AfterClass
    public static void stop() {
        host.stop(0);
        jira.stop(0);
    }

    private static String get(String url) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
        return response.statusCode() + " " + response.body();
    }

    private static String preview(String keyAndQuery) throws Exception {
        return get("http://localhost:" + host.getAddress().getPort() + PREVIEW + keyAndQuery);
    }

    @Test
    public void byIssueUrlMakesImageSourcesAbsoluteAndAddsTheWikiContentClass() throws Exception {
        // The direct call has no query, so a match also shows that issueURL and source are not
        // forwarded. The relative image source "/secure/images/icons/issue.png" becomes url +
        // "/secure/images/icons/issue.png", and "property-list" becomes "property-list
        // wiki-content".
        String expected = get(url + PREVIEW + "ABC-1").replace("src=\\\"/", "src=\\\"" + url + "/").replace("property-list", "property-list wiki-content");
        assertEquals(expected, preview("ABC-1?issueURL=" + url + "/browse/ABC-1&source=page"));
    }

    @Test
    public void keyIsSentAsOneEncodedSegment() throws Exception {
        // The host decodes the path key to "a b.c" and re-encodes it as one segment, with the
        // space as %20 and the dot as %2E, which Jira echoes raw.
        assertTrue(preview("a%20b.c?issueURL=" + url + "/browse/x").contains("\"key\":\"a%20b%2Ec\""));
    }

    @Test
    public void noMatchingJiraLinkGivesAnEmptyBodyAndAFailingJiraNoContent() throws Exception {
        assertEquals("200 ", preview("ABC-1?issueURL=http://jira.example/browse/ABC-1"));
        assertEquals("204 ", preview("ABC-1?issueURL=" + url + "/missing/ABC-1"));
    }
}
