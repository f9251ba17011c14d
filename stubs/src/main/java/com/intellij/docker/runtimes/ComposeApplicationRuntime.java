// Stand-in for the IntelliJ Platform's ComposeApplicationRuntime: a compose project on a daemon, its files, services and controls (docker compose).
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerRuntimesManager;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class ComposeApplicationRuntime {
    private final DockerRuntimesManager myManager;
    private final String myProjectName;
    private final List<Path> myComposeFiles;
    private final List<ComposeServiceRuntime> myServices = new ArrayList<>();

    public ComposeApplicationRuntime(@NotNull DockerRuntimesManager manager, @NotNull String projectName, @NotNull List<Path> composeFiles,
                                     @NotNull Map<String, List<DockerApplicationRuntime>> containersByService) {
        myManager = manager;
        myProjectName = projectName;
        myComposeFiles = List.copyOf(composeFiles);
        containersByService.forEach((service, containers) -> myServices.add(new ComposeServiceRuntime(this, service, containers)));
    }

    public @NotNull String getProjectName() { return myProjectName; }

    public @NotNull List<Path> getComposeFilePaths() { return myComposeFiles; }

    public @NotNull List<Path> getComposeFiles() { return myComposeFiles; }

    public @NotNull List<ComposeServiceRuntime> getServiceRuntimes() { return List.copyOf(myServices); }

    public boolean isAnyServiceRunning() {
        return myServices.stream().anyMatch(ComposeServiceRuntime::isRunning);
    }

    public boolean isAllServicesRunning() {
        return !myServices.isEmpty() && myServices.stream().allMatch(ComposeServiceRuntime::isRunning);
    }

    public @NotNull CompletableFuture<Void> down() { return compose("down"); }

    public @NotNull CompletableFuture<Void> stopAllServices() { return compose("stop"); }

    public @NotNull CompletableFuture<Void> startAllServices() { return compose("start"); }

    public @NotNull CompletableFuture<Void> restartAllRunningServices() {
        List<String> running = myServices.stream().filter(ComposeServiceRuntime::isRunning).map(ComposeServiceRuntime::getServiceName).toList();
        if (running.isEmpty()) return CompletableFuture.completedFuture(null);
        List<String> args = new ArrayList<>(List.of("restart"));
        args.addAll(running);
        return compose(args.toArray(String[]::new));
    }

    /** Runs "docker compose -p project -f file… args" against the daemon. */
    @NotNull CompletableFuture<Void> compose(String @NotNull ... args) {
        List<String> command = new ArrayList<>(List.of("compose", "-p", myProjectName));
        for (Path file : myComposeFiles) {
            command.add("-f");
            command.add(file.toString());
        }
        command.addAll(List.of(args));
        return myManager.getServerRuntime().runCli(command);
    }
}
