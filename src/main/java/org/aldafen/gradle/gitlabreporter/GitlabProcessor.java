/*
 * Fetches every issue of one GitLab project through the REST API v4 and renders it into an
 * asciidoc file with a Mustache template loaded from the classpath. Both public methods call
 * readIssues, then scope, then write. readIssues follows the X-Next-Page header until it is empty
 * and deserializes each JSON page with Gson. scope fills a map keyed by TemplateFieldTags, and
 * processChangelog adds per-milestone groups to that map before writing.
 */
package org.aldafen.gradle.gitlabreporter;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.github.mustachejava.DefaultMustacheFactory;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.gson.Gson;

import org.aldafen.gradle.gitlabreporter.core.TemplateFieldTags;
import org.aldafen.gradle.gitlabreporter.model.GitlabIssue;

/**
 * Reads a project's issues through the GitLab REST API v4 and writes them as asciidoc markup.
 */
public class GitlabProcessor {

    /**
     * Expected to end in /api/v4, optionally with a trailing slash; scope strips that suffix to
     * get the web URL, and readIssues appends "/projects/..." directly.
     */
    private final String gitlabRestBaseUrl;
    /**
     * Encoded as a whole in readIssues, so "group/project" is sent as "group%2Fproject".
     */
    private final String projectId;

    /**
     * @param gitlabRestBaseUrl eg: "https://gitlab.example.com/api/v4"
     * @param projectId numeric id or namespaced path of the project
     */
    public GitlabProcessor(String gitlabRestBaseUrl, String projectId) {
        this.gitlabRestBaseUrl = gitlabRestBaseUrl;
        this.projectId = projectId;
    }

    /**
     * generate the changelog: the issues that have a milestone, grouped by it.
     */
    public void processChangelog(File markupFile, boolean withHeaders) throws IOException {
        List<GitlabIssue> issues = readIssues();
        // The LinkedHashMap keeps milestones in the order their first issue arrives. For example,
        // issues 1(m1), 2(m2), 3(m1) and 4(none) give {m1: [1, 3], m2: [2]}, and issue 4 is
        // dropped. Grouping uses the milestone id, so separate milestone objects with the same id
        // merge.
        Map<Long, List<GitlabIssue>> groups = issues.stream()
                .filter(issue -> issue.getMilestone() != null)
                .collect(Collectors.groupingBy(issue -> issue.getMilestone().id, LinkedHashMap::new,
                        Collectors.toList()));
        // groupingBy never yields an empty list, so get(0) always exists. Map.of rejects null
        // values, but the filter above already removed issues without a milestone.
        List<Map<String, Object>> issuesByMilestone = groups.values().stream()
                .map(group -> Map.of("milestone", group.get(0).getMilestone(), TemplateFieldTags.issues, group))
                .collect(Collectors.toList());
        // scope returns a mutable HashMap, which is why the put below works. The issues entry
        // still lists every issue, including those without a milestone.
        Map<String, Object> scope = scope(issues, withHeaders);
        scope.put(TemplateFieldTags.issuesByMilestone, issuesByMilestone);
        write("changelog.adoc.mustache", scope, markupFile);
    }

    /**
     * generate the issues document.
     */
    public void processIssues(File markupFile, boolean withHeaders) throws IOException {
        write("issues.adoc.mustache", scope(readIssues(), withHeaders), markupFile);
    }

    private Map<String, Object> scope(List<GitlabIssue> issues, boolean withHeaders) {
        Map<String, Object> scope = new HashMap<>();
        scope.put(TemplateFieldTags.withHeaders, withHeaders);
        scope.put(TemplateFieldTags.issues, issues);
        scope.put(TemplateFieldTags.gitlabWebBaseUrl, gitlabRestBaseUrl.replaceFirst("/api/v4/?$", ""));
        return scope;
    }

    private void write(String template, Map<String, Object> scope, File markupFile) throws IOException {
        // The template is read from the classpath root. A missing resource gives a null stream,
        // which makes the InputStreamReader constructor throw.
        try (Reader reader = new InputStreamReader(getClass().getResourceAsStream("/" + template),
                StandardCharsets.UTF_8);
                Writer writer = Files.newBufferedWriter(markupFile.toPath(), StandardCharsets.UTF_8)) {
            // A new factory is created on each call, so compiled templates are not cached between
            // calls.
            new DefaultMustacheFactory().compile(reader, template).execute(writer, scope);
        }
    }

    /**
     * all issues of the project, page after page.
     */
    private List<GitlabIssue> readIssues() throws IOException {
        // Read on every fetch. When the variable is unset, no PRIVATE-TOKEN header is sent.
        String token = System.getenv(PluginEnvironmentVariables.GITLAB_ACCESS_TOKEN);
        HttpRequestFactory requestFactory = new NetHttpTransport().createRequestFactory();
        String pageUrl = gitlabRestBaseUrl + "/projects/" + URLEncoder.encode(projectId, "UTF-8")
                + "/issues?per_page=100&page=";
        List<GitlabIssue> issues = new ArrayList<>();
        String page = "1";
        // A missing header gives null, and the last page gives an empty value; both end the loop.
        // With 101 issues, page 1 returns 100 issues and "2", and page 2 returns 1 issue and "".
        while (page != null && !page.isEmpty()) {
            HttpRequest request = requestFactory.buildGetRequest(new GenericUrl(pageUrl + page));
            if (token != null) {
                request.getHeaders().set("PRIVATE-TOKEN", token);
            }
            // The google-http-client throws HttpResponseException on a non-2xx status, so a 401 or
            // 404 aborts the whole read.
            HttpResponse response = request.execute();
            try (Reader reader = new InputStreamReader(response.getContent(), StandardCharsets.UTF_8)) {
                issues.addAll(Arrays.asList(new Gson().fromJson(reader, GitlabIssue[].class)));
            }
            page = response.getHeaders().getFirstHeaderStringValue("X-Next-Page");
        }
        return issues;
    }
}
