package com.atlassian.sal.api.net;

/** Stand-in for the SAL request type: only its HTTP methods are used. */
public interface Request
{
    enum MethodType
    {
        /**
         * Only GET here, unlike SAL's.
         */
        GET
    }
}
