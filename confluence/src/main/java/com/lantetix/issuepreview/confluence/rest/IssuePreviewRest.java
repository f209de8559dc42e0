/*
 * Serves GET /getissue/{issueKey} by logging the call and passing the key and issueURL to the
 * preview component. The component's string is returned as the body of a JSON response. The source
 * parameter is only logged. Any failure is logged, and the method then returns null instead of a
 * Response.
 */
package com.lantetix.issuepreview.confluence.rest;

import com.atlassian.applinks.api.CredentialsRequiredException;
import com.lantetix.issuepreview.confluence.component.IssuePreviewComponent;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/getissue")
public class IssuePreviewRest {
    private static final Logger LOG = LoggerFactory.getLogger(IssuePreviewRest.class);

    private final IssuePreviewComponent issuePreviewComponent;

    @Autowired
    public IssuePreviewRest(final IssuePreviewComponent issuePreviewComponent) {
        this.issuePreviewComponent = issuePreviewComponent;
    }

    @GET
    @Produces({ MediaType.APPLICATION_JSON})
    @Path("/{issueKey}")
    public Response getIssuePreview(@PathParam("issueKey") final String issueKey,
                                    @QueryParam("issueURL") String issueURL,
                                    @QueryParam("source") String source
                                    ) {
        LOG.info("/getissue/{}?issueURL={}&source={}", issueKey, issueURL, source);
        try  {
            // Only the component call is timed, and the result is logged at debug level.
            long startTime = System.currentTimeMillis();
            final String model = issuePreviewComponent.getIssuePreview(issueKey, issueURL);
            LOG.debug("elapsedTime: {} milliseconds", System.currentTimeMillis() - startTime);
            // A null preview, which means no Jira link matched, still gives an OK response, with
            // no entity.
            return Response.ok(model).build();
        } catch (CredentialsRequiredException e) {
            // Missing Jira credentials are logged only at debug level, while every other exception
            // is logged as an error.
            LOG.debug("Issue Preview for Confluence error: {}", e.getMessage());
            return null;
        }
        catch (Exception e) {
            LOG.error(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
