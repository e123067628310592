/*
 * Each test writes issue JSON files under a temporary data folder, which GitlabStub serves over
 * loopback. It then builds a throwaway Gradle project with ProjectBuilder, applies the plugin by
 * its id, sets the task properties, runs the task's actions and compares the asciidoc it wrote. A
 * server is started before each test and stopped after it.
 */
package org.aldafen.gradle.gitlabreporter;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.GitlabStub;

/**
 * Runs both tasks of the plugin, applied by its id, against the GitLab stand-in.
 */
public class GitlabReporterPluginTest {

    /**
     * Holds both the served data folder and every project folder; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Path data;
    private HttpServer server;

    @Before
    public void startGitlab() throws IOException {
        data = folder.newFolder("data").toPath();
        // Port 0 picks a free port. The expected token comes from the same variable the processor
        // reads, so both sides agree; when it is unset, the server accepts all requests and none
        // carry a header.
        server = GitlabStub.start(data, 0, System.getenv(PluginEnvironmentVariables.GITLAB_ACCESS_TOKEN));
    }

    @After
    public void stopGitlab() {
        server.stop(0);
    }

    /**
     * Writes data/<projectId>/<iid>.json with id 1000+iid. A milestone of 0 writes null; any other
     * value n writes a milestone titled "vn". "group/project" creates nested folders, which the
     * server finds after decoding group%2Fproject.
     */
    private void issue(String projectId, int iid, int milestone) throws IOException {
        Path dir = Files.createDirectories(data.resolve(projectId));
        String json = "{\"id\": " + (1000 + iid) + ", \"iid\": " + iid + ", \"title\": \"Issue " + iid
                + "\", \"state\": \"opened\", \"description\": \"About " + iid
                + "\", \"created_at\": \"2016-01-04T15:31:51.081Z\", \"closed_at\": null, \"labels\": [\"bug\"], "
                + "\"milestone\": " + (milestone == 0 ? "null" : "{\"id\": " + milestone + ", \"title\": \"v"
                + milestone + "\", \"due_date\": \"2016-02-01\"}")
                + ", \"web_url\": \"http://gitlab.test/issues/" + iid + "\"}";
        Files.write(dir.resolve(iid + ".json"), json.getBytes(StandardCharsets.UTF_8));
    }

    private String baseUrl(HttpServer gitlab) {
        // The port is read back because it was chosen at start.
        return "http://127.0.0.1:" + gitlab.getAddress().getPort() + "/api/v4";
    }

    private String run(String taskName, String projectId, boolean withHeaders, HttpServer gitlab)
            throws IOException {
        // A fresh project folder per call keeps out.adoc from one run out of the next.
        Project project = ProjectBuilder.builder().withProjectDir(folder.newFolder()).build();
        project.getPluginManager().apply("org.aldafen.gradle.gitlabreporter");
        Task task = project.getTasks().getByName(taskName);
        File markupFile = new File(project.getProjectDir(), "out.adoc");
        // setProperty resolves by name and fails if the task has no such property.
        task.setProperty("projectId", projectId);
        task.setProperty("gitlabRestBaseUrl", baseUrl(gitlab));
        task.setProperty("markupFile", markupFile);
        task.setProperty("withHeaders", withHeaders);
        // Runs the actions directly rather than through a Gradle build.
        task.getActions().forEach(action -> action.execute(task));
        return new String(Files.readAllBytes(markupFile.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void changelogGroupsIssuesByMilestoneAndLeavesOutIssuesWithoutOne() throws IOException {
        issue("group/project", 1, 1);
        issue("group/project", 2, 2);
        issue("group/project", 3, 1);
        issue("group/project", 4, 0);

        // Issue 4 is absent, v1 holds 1 and 3 in served order, and the link text is the base URL
        // without /api/v4.
        assertEquals("= Changelog\n\nIssues of http://127.0.0.1:" + server.getAddress().getPort()
                + "[GitLab] by milestone.\n\n"
                + "== v1\n\n"
                + "* http://gitlab.test/issues/1[#1] Issue 1 (opened)\n"
                + "* http://gitlab.test/issues/3[#3] Issue 3 (opened)\n\n"
                + "== v2\n\n"
                + "* http://gitlab.test/issues/2[#2] Issue 2 (opened)\n\n",
                run("gitlabChangelog", "group/project", true, server));
    }

    @Test
    public void issuesWithoutHeadersStartAtTheFirstIssue() throws IOException {
        issue("7", 1, 1);
        issue("7", 2, 0);

        // The numeric project id "7" is used here. An issue without a milestone still prints
        // "Milestone::" with nothing after it.
        assertEquals("== #1 Issue 1\n\nState:: opened\nLabels:: bug \nMilestone:: v1\n"
                + "Link:: http://gitlab.test/issues/1\n\nAbout 1\n\n"
                + "== #2 Issue 2\n\nState:: opened\nLabels:: bug \nMilestone:: \n"
                + "Link:: http://gitlab.test/issues/2\n\nAbout 2\n\n",
                run("gitlabIssues", "7", false, server));
    }

    @Test
    public void issuesAreReadPageAfterPage() throws IOException {
        // 101 issues exceed the 100-per-page request, so two requests are needed.
        for (int iid = 1; iid <= 101; iid++) {
            issue("7", iid, 0);
        }

        String markup = run("gitlabIssues", "7", true, server);

        // Splitting leaves the text before the first heading as an extra piece; 102 pieces
        // therefore mean 101 issues, which proves the second page was read.
        assertEquals(101, markup.split("\n== #").length - 1);
        assertThat(markup, containsString("== #101 Issue 101\n"));
    }

    @Test
    public void wrongTokenAndUnknownProjectFailTheTask() throws IOException {
        issue("7", 1, 1);
        // Same data on another port, but this server expects a token the processor does not send,
        // unless the environment holds exactly that value.
        HttpServer otherTokenGitlab = GitlabStub.start(data, 0, "another-token");
        try {
            Exception wrongToken = assertThrows(Exception.class,
                    () -> run("gitlabChangelog", "7", true, otherTokenGitlab));
            // The HttpResponseException message includes the status code.
            assertThat(wrongToken.getMessage(), containsString("401"));
        } finally {
            otherTokenGitlab.stop(0);
        }

        // Project 8 has no folder, so the correctly authorized server answers 404.
        Exception unknownProject = assertThrows(Exception.class, () -> run("gitlabIssues", "8", true, server));
        assertThat(unknownProject.getMessage(), containsString("404"));
    }
}
