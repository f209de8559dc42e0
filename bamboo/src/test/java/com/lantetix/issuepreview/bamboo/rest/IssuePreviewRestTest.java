/*
 * Checks the Bamboo preview endpoint against a stub host wired to two stub Jira servers, all
 * started once for the class on ports the system picks. Each test compares the host's answer with
 * a direct call to the Jira it should reach. The stub Jira echoes the request's host, key and
 * query, so equal strings show which Jira answered and which query was forwarded.
 */
package com.lantetix.issuepreview.bamboo.rest;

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

public class IssuePreviewRestTest
{
    private static final String PREVIEW = "/rest/issuepreview/latest/getissue/";
    private static HttpServer jiraA;
    private static HttpServer jiraB;
    private static HttpServer host;
    private static String a;
    private static String b;

    @BeforeClass
    public static void start() throws Exception
    {
        jiraA = Jira.start(0);
        jiraB = Jira.start(0);
        a = "http://localhost:" + jiraA.getAddress().getPort();
        b = "http://localhost:" + jiraB.getAddress().getPort();
        // The non-Jira link and the Jira link on ".../missing" answer 404, which gives 204.
        host = Host.start("0", "confluence=" + b + "/browse", "jira=" + a, "jira=" + b + "/missing", "jira=" + b, "PLAN");
    }

    @AfterClass
    public static void stop()
    {
        host.stop(0);
        jiraA.stop(0);
        jiraB.stop(0);
    }

    private static String get(final String url) throws Exception
    {
        final HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
        // Status and body in one string let a single assertEquals check both, so a 204 with no
        // body reads "204 ".
        return response.statusCode() + " " + response.body();
    }

    private static String preview(final String keyAndQuery) throws Exception
    {
        return get("http://localhost:" + host.getAddress().getPort() + PREVIEW + keyAndQuery);
    }

    @Test
    public void byIssueUrlReturnsTheBodyOfTheJiraLinkThatPrefixesIt() throws Exception
    {
        // Both the Confluence link and the Jira link at b prefix this URL, and only the Jira one
        // is used. The forwarded query drops issueURL and keeps source=build.
        assertEquals(get(b + PREVIEW + "ABC-1?source=build"), preview("ABC-1?issueURL=" + b + "/browse/ABC-1&source=build"));
    }

    @Test
    public void byBambooProjectKeyReturnsTheBodyOfThePrimaryJiraLink() throws Exception
    {
        // PLAN is the host's one project key, so the lookup resolves to a, the first Jira link
        // given to the host.
        assertEquals(get(a + PREVIEW + "ABC-1?source=plan"), preview("ABC-1?bambooProjectKey=PLAN&source=plan"));
    }

    @Test
    public void nullTextIsAbsent() throws Exception
    {
        // The literal text null for issueURL falls back to the project key, as if issueURL were
        // not given.
        assertEquals(get(a + PREVIEW + "ABC-1?source=plan"), preview("ABC-1?issueURL=null&bambooProjectKey=PLAN&source=plan"));
    }

    @Test
    public void noMatchingJiraLinkGivesAnEmptyBody() throws Exception
    {
        assertEquals("200 ", preview("ABC-1?bambooProjectKey=OTHER"));
        assertEquals("200 ", preview("ABC1?bambooProjectKey=PLAN"));
        assertEquals("200 ", preview("ABC-1?issueURL=http://jira.example/browse/ABC-1"));
    }

    @Test
    public void failingJiraGivesNoContent() throws Exception
    {
        // Both the b/missing link and the plain b link prefix this URL. The 204 shows the
        // b/missing link was used, since the plain b Jira would have answered 200 with a body.
        assertEquals("204 ", preview("ABC-1?issueURL=" + b + "/missing/ABC-1"));
    }
}
