// Stand-in for the IntelliJ Platform's ComposeServiceRuntime: a service of a compose application and its containers.
package com.intellij.docker.runtimes;

import com.intellij.docker.DockerContainerStatus;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class ComposeServiceRuntime {
    private final ComposeApplicationRuntime myApplication;
    private final String myServiceName;
    private final List<DockerApplicationRuntime> myContainers;

    public ComposeServiceRuntime(@NotNull ComposeApplicationRuntime application, @NotNull String serviceName,
                                 @NotNull List<DockerApplicationRuntime> containers) {
        myApplication = application;
        myServiceName = serviceName;
        myContainers = List.copyOf(containers);
    }

    public @NotNull ComposeApplicationRuntime getApplication() { return myApplication; }

    public @NotNull String getServiceName() { return myServiceName; }

    public @NotNull List<DockerApplicationRuntime> getContainers() { return myContainers; }

    /** The best state among the service's containers (running before stopped). */
    public @NotNull ComposeServiceStatus getServiceStatus() {
        ComposeServiceStatus best = ComposeServiceStatus.NOT_STARTED;
        for (DockerApplicationRuntime container : myContainers) {
            ComposeServiceStatus status = statusOf(container.getStatus());
            if (status.ordinal() < best.ordinal()) best = status;
        }
        return best;
    }

    private static ComposeServiceStatus statusOf(DockerContainerStatus status) {
        if (status instanceof DockerContainerStatus.Up.Healthy) return ComposeServiceStatus.HEALTHY;
        if (status instanceof DockerContainerStatus.Up.Unhealthy) return ComposeServiceStatus.UNHEALTHY;
        if (status instanceof DockerContainerStatus.Up.CheckHealthy) return ComposeServiceStatus.STARTING;
        if (status instanceof DockerContainerStatus.Up) return ComposeServiceStatus.UP;
        if (status instanceof DockerContainerStatus.Created) return ComposeServiceStatus.CREATED;
        if (status instanceof DockerContainerStatus.Paused) return ComposeServiceStatus.PAUSED;
        if (status instanceof DockerContainerStatus.Restarting) return ComposeServiceStatus.RESTARTING;
        if (status instanceof DockerContainerStatus.Dead) return ComposeServiceStatus.DEAD;
        return ComposeServiceStatus.EXITED;
    }

    public boolean isRunning() {
        ComposeServiceStatus status = getServiceStatus();
        return status == ComposeServiceStatus.UP || status == ComposeServiceStatus.HEALTHY || status == ComposeServiceStatus.UNHEALTHY
                || status == ComposeServiceStatus.STARTING;
    }

    public @NotNull CompletableFuture<Void> startService() { return myApplication.compose("start", myServiceName); }

    public @NotNull CompletableFuture<Void> stopService() { return myApplication.compose("stop", myServiceName); }
}
