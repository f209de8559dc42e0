/*
 * Serves GET /getissue/{issueKey} as JSON by delegating to IssuePreviewComponent and wrapping the
 * returned string in a 200 response. Parameters equal to the text "null" are turned into real
 * nulls first; any exception is logged and null is returned instead of a Response.
 */
package com.lantetix.issuepreview.bamboo.rest;

import com.atlassian.applinks.api.CredentialsRequiredException;
import com.lantetix.issuepreview.bamboo.component.IssuePreviewComponent;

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
public class IssuePreviewRest
{
    private static final Logger LOG = LoggerFactory.getLogger(IssuePreviewRest.class);

    private final IssuePreviewComponent issuePreviewComponent;

    @Autowired
    public IssuePreviewRest(final IssuePreviewComponent issuePreviewComponent)
    {
        this.issuePreviewComponent = issuePreviewComponent;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path ("/{issueKey}")
    public Response getIssuePreview(@PathParam ("issueKey") String issueKey, @QueryParam("issueURL") String issueURL, @QueryParam ("bambooProjectKey") String bambooProjectKey, @QueryParam ("source") String source)
    {
        LOG.info("/getissue/{}?issueURL={}&bambooProjectKey={}&source={}", issueKey, issueURL, bambooProjectKey, source);

        try {
            final long startTime = System.currentTimeMillis();

            // Clients may send the literal string "null"; converting it lets the component's null
            // checks choose between URL and project-key lookup. The source parameter is not
            // converted this way.
            if("null".equals(issueKey))
            {
                issueKey = null;
            }

            if("null".equals(issueURL))
            {
                issueURL = null;
            }

            if("null".equals(bambooProjectKey))
            {
                bambooProjectKey = null;
            }

            final String model = issuePreviewComponent.getIssuePreview(issueKey, bambooProjectKey, issueURL, source);

            LOG.debug("elapsedTime: {} milliseconds", (System.currentTimeMillis() - startTime));
            // model is null when no Jira link matched, which gives a 200 with no entity.
            return Response.ok(model).build();
        }
        catch (CredentialsRequiredException e)
        {
            // Missing credentials are logged only at debug level, unlike other failures, which are
            // logged as errors.
            LOG.debug("Issue Preview for Bamboo error: {}", e.getMessage());
            return null;
        }
        catch (Exception e)
        {
            LOG.error(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
