/*
 * Holds only the name of the environment variable for the GitLab access token.
 */
package org.aldafen.gradle.gitlabreporter;

/**
 * Environment Variables.
 */
public class PluginEnvironmentVariables {
  public static final String GITLAB_ACCESS_TOKEN = "GITLAB_ACCESS_TOKEN";
}
