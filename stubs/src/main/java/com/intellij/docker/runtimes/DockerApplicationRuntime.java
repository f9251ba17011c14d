// Stand-in for the IntelliJ Platform's DockerApplicationRuntime: one container of a daemon, its status and controls.
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerContainerStatus;
import com.intellij.docker.DockerRuntimesManager;
import com.intellij.docker.agent.DockerAgentContainer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class DockerApplicationRuntime {
    private final DockerRuntimesManager myManager;
    private final DockerAgentContainer myContainer;
    private volatile String mySelectedDetailsTab;

    public DockerApplicationRuntime(@NotNull DockerRuntimesManager manager, @NotNull DockerAgentContainer container) {
        myManager = manager;
        myContainer = container;
    }

    public DockerRuntimesManager getRuntimesManager() { return myManager; }

    public DockerAgentContainer getAgentContainer() { return myContainer; }

    public @NotNull String getContainerId() { return myContainer.getContainer().getId(); }

    /** The first of the container's names ("/name"). */
    public @Nullable String getContainerName() {
        String[] names = myContainer.getContainer().getNames();
        return names == null || names.length == 0 ? null : names[0];
    }

    public @NotNull DockerContainerStatus getStatus() {
        return DockerContainerStatus.of(myContainer.getContainer().getState(), myContainer.getContainer().getStatus());
    }

    public @NotNull CompletableFuture<Void> stopContainerAsync() {
        return myManager.getServerRuntime().runCli(List.of("stop", getContainerId()));
    }

    public @NotNull CompletableFuture<Void> startContainerAsync() {
        return myManager.getServerRuntime().runCli(List.of("start", getContainerId()));
    }

    /** The details tab last selected for the container (its log, its inspection, ...). */
    public @Nullable String getSelectedDetailsTab() { return mySelectedDetailsTab; }

    public void setSelectedDetailsTab(@Nullable String title) { mySelectedDetailsTab = title; }
}
