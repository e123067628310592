/*
 * Registers the changelog and issues tasks under the names their classes define; the processor's
 * inputs are set as properties on those tasks.
 */
package org.aldafen.gradle.gitlabreporter;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

/**
 * Gradle plugin.
 * registers the changelog and issues tasks.
 */
public class GitlabReporterPlugin implements Plugin<Project> {

    @Override
    public void apply(Project project) {
        // create fails if a task of that name already exists in the project.
        project.getTasks().create(GitlabReporterPluginChangelogTask.GITLAB_CHANGELOG_TASK_NAME,
                GitlabReporterPluginChangelogTask.class);
        project.getTasks().create(GitlabReporterPluginIssuesTask.GITLAB_ISSUES_TASK_NAME,
                GitlabReporterPluginIssuesTask.class);
    }
}
