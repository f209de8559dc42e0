package com.atlassian.bamboo.applinks;

/** Stand-in for Bamboo's exception for a link lookup that needs the user's credentials. */
public class CredentialsRequiredContextException extends Exception
{
}
