/*
 * Holds one issue as public fields, including its nested milestone, which getMilestone returns;
 * every field stays null until assigned.
 */
package org.aldafen.gradle.gitlabreporter.model;

import java.util.Date;

/**
 * Gitlab Issue via /projects/:id/issues
 */
public class GitlabIssue {
    public String id;
    public String iid;
    public String title;
    public String state;
    public String type;
    public String description;

    /**
     * Timestamps are kept as Date objects, not strings.
     */
    public Date created_at;
    public Date closed_at;

    public String web_url;

    public String[] labels;

    public GitlabMilestone milestone;

    public GitlabMilestone getMilestone() {
        return milestone;
    }
}
