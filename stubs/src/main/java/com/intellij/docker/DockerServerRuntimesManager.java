// Stand-in for the IntelliJ Platform's DockerServerRuntimesManager: the project's connections to Docker servers, made on request.
package com.intellij.docker;

import com.intellij.docker.runtimes.DockerServerRuntime;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

@Service(Service.Level.PROJECT)
public final class DockerServerRuntimesManager {
    private final Project myProject;
    private final Map<String, CompletableFuture<DockerServerRuntime>> myConnections = new ConcurrentHashMap<>();

    public DockerServerRuntimesManager(@NotNull Project project) { myProject = project; }

    public static @NotNull DockerServerRuntimesManager getInstance(@NotNull Project project) {
        return project.getService(DockerServerRuntimesManager.class);
    }

    /** The runtimes managers of the servers connected now. */
    public static @NotNull List<DockerRuntimesManager> getConnectedManagers(@NotNull Project project) {
        List<DockerRuntimesManager> result = new ArrayList<>();
        for (CompletableFuture<DockerServerRuntime> connection : getInstance(project).myConnections.values()) {
            if (connection.isDone() && !connection.isCompletedExceptionally()) result.add(connection.join().getRuntimesManager());
        }
        return result;
    }

    /** The connection to the server, made (in the background) on the first request; a failed one is tried again next time. */
    public @NotNull CompletableFuture<DockerServerRuntime> getOrCreateConnection(@NotNull RemoteServer<DockerCloudConfiguration> server) {
        return myConnections.compute(server.getName(), (name, existing) ->
                existing != null && !existing.isCompletedExceptionally() ? existing
                        : CompletableFuture.supplyAsync(() -> new DockerServerRuntime(myProject, server)));
    }
}
