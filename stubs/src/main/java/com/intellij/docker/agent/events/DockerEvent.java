// Stand-in for the IntelliJ Platform's DockerEvent: an event the Docker daemon reported.
package com.intellij.docker.agent.events;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

public abstract class DockerEvent {
    private final String myAction;
    private final String myId;

    protected DockerEvent(@NotNull String action, @NotNull String id) {
        myAction = action;
        myId = id;
    }

    public @NotNull String getAction() { return myAction; }

    public @NotNull String getId() { return myId; }

    /** A container event (started, stopped, died, health changed, ...). */
    public static class Container extends DockerEvent {
        private static final Set<String> KNOWN = Set.of("create", "start", "restart", "stop", "die", "kill", "pause", "unpause",
                "destroy", "health_status");

        protected Container(@NotNull String action, @NotNull String id) { super(action, id); }

        /** A container event whose action is not one the IDE follows. */
        public static final class Unknown extends Container {
            public Unknown(@NotNull String action, @NotNull String id) { super(action, id); }
        }

        public static @NotNull Container of(@NotNull String action, @NotNull String id) {
            String base = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
            return KNOWN.contains(base) ? new Container(action, id) : new Unknown(action, id);
        }
    }

    /** Any other event (image, network, volume). */
    public static final class Other extends DockerEvent {
        public Other(@NotNull String action, @NotNull String id) { super(action, id); }
    }
}
