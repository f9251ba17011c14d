// Stand-in for the IntelliJ Platform's DockerRegistryManager: the registries the user set up (kept in memory).
package com.intellij.docker.registry;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DockerRegistryManager {
    private static final DockerRegistryManager INSTANCE = new DockerRegistryManager();
    private final List<DockerRegistryConfiguration> myRegistries = new CopyOnWriteArrayList<>();

    public static @NotNull DockerRegistryManager getInstance() { return INSTANCE; }

    public @NotNull List<DockerRegistryConfiguration> getRegistries() { return List.copyOf(myRegistries); }

    public void addRegistry(@NotNull DockerRegistryConfiguration registry) { myRegistries.add(registry); }

    public void removeRegistry(@NotNull DockerRegistryConfiguration registry) { myRegistries.remove(registry); }
}
