package org.aldafen.gradle.gitlabreporter;

import java.io.File;

import org.gradle.api.DefaultTask;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.OutputFile;
import org.gradle.api.tasks.TaskAction;

/**
 * Gradle plugin.
 * generate a GitLab MileStone Changelog.
 */
public class GitlabReporterPluginChangelogTask extends DefaultTask {

    public static final String GITLAB_CHANGELOG_TASK_NAME = "gitlabChangelog";

    private String projectId;
    private String gitlabRestBaseUrl;
    private File markupFile = null;
    private boolean withHeaders = true;

    /**
     * project id: "/projects/:project_id/issues/:issue_id"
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
     * The name of the changelog file that is to be generated.
     * Gradle takes the returned file as the task output and creates its parent directory before
     * the action runs. A null file fails task validation, so it must be set.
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

    public GitlabReporterPluginChangelogTask() {
        // Lists the task under the documentation group in "gradle tasks".
        setGroup("documentation");
        setDescription("Parses java source files and produce asciidoc markup.");

        getLogger().debug("ctor " + GITLAB_CHANGELOG_TASK_NAME);
    }

    /**
     * Runs only when an input or the output file changed. New issues on the server alone do not
     * make the task out of date.
     */
    @TaskAction
    public void gitlabChangelogGenerate() throws Exception {

        getLogger().info("generating changelog file ..: " + getMarkupFile().getCanonicalFile());
        GitlabProcessor gitlabProcessor = new GitlabProcessor(getGitlabRestBaseUrl(), getProjectId());
        gitlabProcessor.processChangelog(getMarkupFile(), withHeaders);
    }
}
