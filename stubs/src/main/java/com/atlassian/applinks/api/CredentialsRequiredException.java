package com.atlassian.applinks.api;

/** Stand-in for the applinks API's exception for a request that needs the user's credentials. */
public class CredentialsRequiredException extends Exception
{
}
