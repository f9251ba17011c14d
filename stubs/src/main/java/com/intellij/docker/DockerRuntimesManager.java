// Stand-in for the IntelliJ Platform's DockerRuntimesManager: the containers of one daemon, grouped into compose applications by their labels.
package com.intellij.docker;

import com.github.dockerjava.api.model.Container;
import com.intellij.docker.agent.DockerAgentContainer;
import com.intellij.docker.runtimes.ComposeApplicationRuntime;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.docker.runtimes.DockerServerRuntime;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DockerRuntimesManager {
    private static final String PROJECT = "com.docker.compose.project";
    private static final String CONFIG_FILES = "com.docker.compose.project.config_files";
    private static final String WORKING_DIR = "com.docker.compose.project.working_dir";
    private static final String SERVICE = "com.docker.compose.service";
    private final DockerServerRuntime myServer;
    private volatile List<DockerApplicationRuntime> myContainers = List.of();
    private volatile List<ComposeApplicationRuntime> myComposeApplications = List.of();

    public DockerRuntimesManager(@NotNull DockerServerRuntime server) { myServer = server; }

    public @NotNull DockerServerRuntime getServerRuntime() { return myServer; }

    /** Reads the daemon's containers (all of them) and answers them; the compose applications are updated too. */
    public synchronized @NotNull List<DockerApplicationRuntime> getRuntimes() {
        List<DockerApplicationRuntime> containers = new ArrayList<>();
        Map<String, List<DockerApplicationRuntime>> byProject = new LinkedHashMap<>();
        Map<String, Container> firstOfProject = new LinkedHashMap<>();
        for (Container container : myServer.getClient().listContainersCmd().withShowAll(true).exec()) {
            DockerApplicationRuntime runtime = new DockerApplicationRuntime(this, new DockerAgentContainer(container));
            containers.add(runtime);
            Map<String, String> labels = container.getLabels();
            String project = labels == null ? null : labels.get(PROJECT);
            if (project == null || labels.get(SERVICE) == null) continue;
            byProject.computeIfAbsent(project, p -> new ArrayList<>()).add(runtime);
            firstOfProject.putIfAbsent(project, container);
        }
        List<ComposeApplicationRuntime> applications = new ArrayList<>();
        byProject.forEach((project, runtimes) -> {
            Map<String, String> labels = firstOfProject.get(project).getLabels();
            String workingDir = labels.getOrDefault(WORKING_DIR, "");
            List<Path> files = new ArrayList<>();
            for (String file : labels.getOrDefault(CONFIG_FILES, "").split(",")) {
                if (file.isBlank()) continue;
                Path path = Path.of(file.trim());
                files.add(path.isAbsolute() || workingDir.isEmpty() ? path : Path.of(workingDir).resolve(path));
            }
            Map<String, List<DockerApplicationRuntime>> byService = new LinkedHashMap<>();
            for (DockerApplicationRuntime runtime : runtimes) {
                byService.computeIfAbsent(runtime.getAgentContainer().getContainer().getLabels().get(SERVICE), s -> new ArrayList<>()).add(runtime);
            }
            applications.add(new ComposeApplicationRuntime(this, project, files, byService));
        });
        myContainers = containers;
        myComposeApplications = applications;
        return containers;
    }

    /** The containers as last read. */
    public @NotNull List<DockerApplicationRuntime> getContainers() { return myContainers; }

    /** The compose applications as last read. */
    public @NotNull List<ComposeApplicationRuntime> getComposeApplicationRuntimes() { return myComposeApplications; }
}
