/*
 * Gradle documentation-group task for issues: on execution it builds a GitlabProcessor from the
 * configured REST base URL and project id, then passes it the markup file and the header flag. Its
 * properties mirror the changelog task. The annotated getters register the URL, the project id and
 * the header flag as inputs and the file as output, so a change to any of them reruns the task.
 */
package org.aldafen.gradle.gitlabreporter;

import java.io.File;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.OutputFile;
import org.gradle.api.tasks.TaskAction;

/**
 * Gradle issues document task.
 */
public class GitlabReporterPluginIssuesTask extends DefaultTask {

  /** task name. */
  public static final String GITLAB_ISSUES_TASK_NAME = "gitlabIssues";

  /**
   * Must be set before running; a null value makes the log line at execution throw before the
   * processor is built.
   */
  private File markupFile = null;

  private boolean withHeaders = true;

  private String gitlabRestBaseUrl;
  private String projectId;

  @Input
  public String getProjectId() {
    return projectId;
  }

  public void setProjectId(String myProjectId) {
    projectId = myProjectId;
  }

  @Input
  public String getGitlabRestBaseUrl() {
    return gitlabRestBaseUrl;
  }

  public void setGitlabRestBaseUrl(String myGitlabRestBaseUrl) {
    gitlabRestBaseUrl = myGitlabRestBaseUrl;
  }

  @OutputFile
  public File getMarkupFile() {
    return markupFile;
  }

  public void setMarkupFile(File markupFile) {
    this.markupFile = markupFile;
  }

  @Input
  public boolean isWithHeaders() {
    return withHeaders;
  }

  public void setWithHeaders(boolean withHeaders) {
    this.withHeaders = withHeaders;
  }

  /**
   * Task constructor.
   */
  public GitlabReporterPluginIssuesTask() {
    setGroup("documentation");
    setDescription("generate an asciidoc markup file with gitlab issues information.");

    getLogger().debug("ctor gitlabIssues");
  }

  /** do the task. */
  @TaskAction
  public void gitlabIssuesGenerate() throws Exception {
    getLogger().info("generating issues file ..: " + getMarkupFile().getCanonicalFile());

    GitlabProcessor p = new GitlabProcessor(getGitlabRestBaseUrl(), getProjectId());
    p.process(getMarkupFile(), withHeaders);
  }
}
