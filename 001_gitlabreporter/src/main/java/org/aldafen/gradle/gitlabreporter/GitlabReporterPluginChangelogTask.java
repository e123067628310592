/*
 * Gradle task in the documentation group that passes a GitLab REST base URL and a project id to a
 * GitlabProcessor, which then processes the configured markup file with the header flag. The
 * setters must be called before execution. The annotated getters register the URL, the project id
 * and the header flag as inputs and the markup file as output, so Gradle's up-to-date checks rerun
 * the task when any of them changes.
 */
package org.aldafen.gradle.gitlabreporter;

import java.io.File;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.OutputFile;
import org.gradle.api.tasks.TaskAction;

/**
 * Gradle changelog task.
 */
public class GitlabReporterPluginChangelogTask extends DefaultTask {

  /** task name. */
  public static final String GITLAB_CHANGELOG_TASK_NAME = "gitlabChangelog";

  /**
   * Stays null until set; gitlabChangelogGenerate then throws a NullPointerException on
   * getCanonicalFile before any processor is built.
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
  public GitlabReporterPluginChangelogTask() {
    setGroup("documentation");
    setDescription("Parses java source files and produce asciidoc markup.");
    getLogger().debug("ctor gitlabChangelog");
  }

  /** do the task. */
  @TaskAction
  public void gitlabChangelogGenerate() throws Exception {
    getLogger().info("generating changelog ..: " + getMarkupFile().getCanonicalFile());

    GitlabProcessor p = new GitlabProcessor(getGitlabRestBaseUrl(),
                                              getProjectId());

    // Reads the field directly instead of calling isWithHeaders, but both give the same value.
    p.process(getMarkupFile(), withHeaders);
  }
}
