/*
 * Plain data holder for one GitLab milestone, with public fields and no validation.
 */
package org.aldafen.gradle.gitlabreporter.model;

import java.util.Date;

public class GitlabMilestone {
  public long id;
  public String title;
  public String description;
  public Date start_date;
  public Date due_date;
  public String web_url;
  public String state;
}
