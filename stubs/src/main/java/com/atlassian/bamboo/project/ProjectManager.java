package com.atlassian.bamboo.project;

import java.util.List;

/** Stand-in for Bamboo's project manager: knows the project keys it was given. */
public class ProjectManager
{
    private final List<String> projectKeys;

    public ProjectManager(final List<String> projectKeys)
    {
        this.projectKeys = projectKeys;
    }

    /** Any key it wasn't given, null included, gives null. */
    public Project getProjectByKey(final String projectKey)
    {
        return projectKeys.contains(projectKey) ? new Project() : null;
    }
}
