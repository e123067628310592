package org.aldafen.gradle.gitlabreporter;

import java.io.File;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.OutputFile;
import org.gradle.api.tasks.TaskAction;

/**
 * Gradle plugin.
 * generate a GitLab Issue documentation
 */
public class GitlabReporterPluginIssuesTask extends DefaultTask {

    public static final String GITLAB_ISSUES_TASK_NAME = "gitlabIssues";

    private String projectId;
    private String gitlabRestBaseUrl;
    private File markupFile = null;
    private boolean withHeaders = true;

    /**
     * Project id in "/projects/:project_id/issues/:issue_id". As a non-optional input it must be
     * set, or Gradle fails validation before the action runs.
     */
    @Input
    public String getProjectId() {
        return projectId;
    }

    /**
     * project id: "/projects/:project_id/issues/:issue_id"
     */
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * The gitlab rest API base url.
     * eg: "https://gitlab.example.com/api/v4"
     */
    @Input
    public String getGitlabRestBaseUrl() {
        return this.gitlabRestBaseUrl;
    }

    /**
     * The gitlab rest API base url.
     * eg: "https://gitlab.example.com/api/v4"
     */
    public void setGitlabRestBaseUrl(String gitlabRestBaseUrl) {
        this.gitlabRestBaseUrl = gitlabRestBaseUrl;
    }

    /**
     * The name of the issues file that is to be generated.
     * Declares the generated file as the task output. Gradle creates its parent directory and uses
     * it in up-to-date checks.
     */
    @OutputFile
    public File getMarkupFile() {
        return this.markupFile;
    }

    public void setMarkupFile(File markupFile) {
        this.markupFile = markupFile;
    }

    /**
     * generate document standalone with headers?
     * false for include-able version
     */
    @Input
    public boolean isWithHeaders() {
        return withHeaders;
    }

    /**
     * generate document standalone with headers?
     * false for include-able version
     */
    public void setWithHeaders(boolean withHeaders) {
        this.withHeaders = withHeaders;
    }

    public GitlabReporterPluginIssuesTask() {
        // Shown under the documentation group when listing tasks.
        setGroup("documentation");
        setDescription("generate an asciidoc markup file with gitlab issues information.");

        getLogger().debug("ctor " + GITLAB_ISSUES_TASK_NAME);
    }

    /**
     * Skipped as up to date when the inputs and the file are unchanged, even if issues on the
     * server changed.
     */
    @TaskAction
    public void gitlabIssuesGenerate() throws Exception {

        getLogger().info("generating issues file ..: " + getMarkupFile().getCanonicalFile());
        GitlabProcessor gitlabProcessor = new GitlabProcessor(getGitlabRestBaseUrl(), getProjectId());
        gitlabProcessor.processIssues(getMarkupFile(), withHeaders);
    }
}
