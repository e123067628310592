package org.aldafen.gradle.gitlabreporter.core;

public final class TemplateFieldTags {
  public static final String withHeaders    = "withHeaders";
  public static final String issues         = "issues";
  /**
   * Templates use the string value as the key; this one starts uppercase, unlike the other keys.
   */
  public static final String gitlabWebBaseUrl = "GitlabWebBaseUrl";
}
