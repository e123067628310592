package org.aldafen.gradle.gitlabreporter.model;

import java.util.Date;

public class GitlabIssue {
  public String id;
  /**
   * iid numbers the issue within its project; id is GitLab's instance-wide id.
   */
  public String iid;
  public String title;
  public String state;
  public String type;
  public String description;
  public Date created_at;
  public Date closed_at;
  public String web_url;
  public String[] labels;
  public GitlabMilestone milestone;
}
