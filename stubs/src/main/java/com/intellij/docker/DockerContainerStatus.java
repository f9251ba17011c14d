// Stand-in for the IntelliJ Platform's DockerContainerStatus: a container's state, with its health while up.
package com.intellij.docker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DockerContainerStatus {
    private DockerContainerStatus() {}

    public abstract static class Up extends DockerContainerStatus {
        public static final class Running extends Up {}

        public static final class Healthy extends Up {}

        public static final class Unhealthy extends Up {}

        /** Up, its health check not yet decided. */
        public static final class CheckHealthy extends Up {}
    }

    public static final class Created extends DockerContainerStatus {}

    public static final class Paused extends DockerContainerStatus {}

    public static final class Restarting extends DockerContainerStatus {}

    public static final class Exited extends DockerContainerStatus {}

    public static final class Dead extends DockerContainerStatus {}

    /** From the daemon's state ("running", "exited", ...) and status text ("Up 2 minutes (healthy)"). */
    public static @NotNull DockerContainerStatus of(@Nullable String state, @Nullable String status) {
        String text = status == null ? "" : status;
        if (state == null) state = text.startsWith("Up") ? "running" : "exited";
        return switch (state) {
            case "running" -> text.contains("(healthy)") ? new Up.Healthy() : text.contains("(unhealthy)") ? new Up.Unhealthy()
                    : text.contains("(health: starting)") ? new Up.CheckHealthy() : new Up.Running();
            case "created" -> new Created();
            case "paused" -> new Paused();
            case "restarting" -> new Restarting();
            case "dead" -> new Dead();
            default -> new Exited();
        };
    }
}
