package com.atlassian.bamboo.project;

/** Stand-in for a Bamboo project. */
public class Project
{
}
