package com.atlassian.applinks.api;

import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.ResponseException;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** Stand-in for the applinks API's request: performs one HTTP request and returns its body. */
public class ApplicationLinkRequest
{
    private final Request.MethodType methodType;
    private final String url;

    /**
     * Unlike the applinks ApplicationLinkRequest, an interface that extends SAL's Request, this
     * stub is a class that offers only execute.
     */
    public ApplicationLinkRequest(final Request.MethodType methodType, final String url)
    {
        this.methodType = methodType;
        this.url = url;
    }

    /** A failed connection or an error status throws ResponseException. */
    public String execute() throws ResponseException
    {
        try
        {
            final HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).method(methodType.name(), HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() >= 400)
            {
                throw new ResponseException("status " + response.statusCode() + " from " + url, null);
            }
            return response.body();
        }
        catch (IOException | InterruptedException e)
        {
            throw new ResponseException(e.toString(), e);
        }
    }
}
