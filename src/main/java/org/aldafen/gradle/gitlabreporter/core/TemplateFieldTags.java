package org.aldafen.gradle.gitlabreporter.core;

/**
 * shared template parameter ids
 */
public final class TemplateFieldTags {

    /**
     * generate document headers
     */
    public static final String withHeaders = "withHeaders";

    /**
     * list of issues by milestone
     */
    public static final String issuesByMilestone = "issuesByMilestone";

    /**
     * (generic) list of issues
     */
    public static final String issues = "issues";

    /**
     * Templates use the string value as the key; this one starts uppercase, unlike the other keys.
     */
    public static final String gitlabWebBaseUrl = "GitlabWebBaseUrl";

}
