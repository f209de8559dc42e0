package com.atlassian.plugin.spring.scanner.annotation.imports;

/** Stand-in for the spring scanner's marker of a service that the host hands in. */
public @interface ComponentImport
{
}
