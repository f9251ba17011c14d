// Stand-in for the IntelliJ Platform's DockerServerRuntime: a live connection to a Docker daemon (docker-java), its runtimes and events.
package com.intellij.docker.runtimes;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.async.ResultCallback;
import com.github.dockerjava.api.model.Event;
import com.github.dockerjava.api.model.EventType;
import com.github.dockerjava.core.DefaultDockerClientConfig;
import com.github.dockerjava.core.DockerClientImpl;
import com.github.dockerjava.zerodep.ZerodepDockerHttpClient;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerRuntimesManager;
import com.intellij.docker.agent.events.DockerEvent;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DockerServerRuntime {
    /** Project-level topic of connections and daemon events. */
    public static final Topic<DockerServerListener> EVENTS_TOPIC = Topic.create("Docker server events", DockerServerListener.class);

    public interface DockerServerListener {
        default void onConnected(@NotNull DockerServerRuntime docker) {}

        default void onDisconnect(@NotNull DockerServerRuntime docker) {}

        void onDockerEvent(@NotNull DockerServerRuntime docker, @NotNull DockerEvent event);
    }

    private final Project myProject;
    private final RemoteServer<DockerCloudConfiguration> myServer;
    private final DockerClient myClient;
    private final DockerRuntimesManager myRuntimesManager;
    private volatile Closeable myEvents;

    /** Connects to the daemon at the server's API URL (DOCKER_HOST or the local socket if none); throws if it doesn't answer. */
    public DockerServerRuntime(@NotNull Project project, @NotNull RemoteServer<DockerCloudConfiguration> server) {
        myProject = project;
        myServer = server;
        DefaultDockerClientConfig.Builder builder = DefaultDockerClientConfig.createDefaultConfigBuilder();
        String apiUrl = server.getConfiguration().getApiUrl();
        if (!apiUrl.isEmpty()) builder.withDockerHost(apiUrl);
        DefaultDockerClientConfig config = builder.build();
        myClient = DockerClientImpl.getInstance(config, new ZerodepDockerHttpClient.Builder()
                .dockerHost(config.getDockerHost()).sslConfig(config.getSSLConfig()).build());
        myClient.pingCmd().exec();
        myRuntimesManager = new DockerRuntimesManager(this);
        myEvents = myClient.eventsCmd().exec(new ResultCallback.Adapter<Event>() {
            @Override public void onNext(Event event) {
                if (event.getType() != EventType.CONTAINER || event.getAction() == null) return;
                DockerEvent dockerEvent = DockerEvent.Container.of(event.getAction(), event.getId() == null ? "" : event.getId());
                if (!(dockerEvent instanceof DockerEvent.Container.Unknown)) myRuntimesManager.getRuntimes();
                myProject.getMessageBus().syncPublisher(EVENTS_TOPIC).onDockerEvent(DockerServerRuntime.this, dockerEvent);
            }
        });
        project.getMessageBus().syncPublisher(EVENTS_TOPIC).onConnected(this);
    }

    public @NotNull Project getProject() { return myProject; }

    public @NotNull RemoteServer<DockerCloudConfiguration> getServer() { return myServer; }

    public @NotNull DockerClient getClient() { return myClient; }

    public @NotNull DockerRuntimesManager getRuntimesManager() { return myRuntimesManager; }

    public void disconnect() {
        try {
            if (myEvents != null) myEvents.close();
            myClient.close();
        } catch (IOException ignored) {
            // already closed
        }
        myEvents = null;
        myProject.getMessageBus().syncPublisher(EVENTS_TOPIC).onDisconnect(this);
    }

    /** Runs the docker CLI against this daemon; completes when it ends, exceptionally on a non-zero exit. */
    public @NotNull CompletableFuture<Void> runCli(@NotNull List<String> args) {
        return CompletableFuture.runAsync(() -> {
            List<String> command = new ArrayList<>();
            command.add("docker");
            command.addAll(args);
            ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            String apiUrl = myServer.getConfiguration().getApiUrl();
            if (!apiUrl.isEmpty()) builder.environment().put("DOCKER_HOST", apiUrl);
            try {
                Process process = builder.start();
                String output = new String(process.getInputStream().readAllBytes());
                if (process.waitFor() != 0) throw new IllegalStateException("docker " + String.join(" ", args) + " failed: " + output);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }).thenRun(myRuntimesManager::getRuntimes);
    }
}
