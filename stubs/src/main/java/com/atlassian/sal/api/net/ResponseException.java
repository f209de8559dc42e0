package com.atlassian.sal.api.net;

/** Stand-in for SAL's exception for a request that failed or was answered with an error. */
public class ResponseException extends Exception
{
    public ResponseException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
