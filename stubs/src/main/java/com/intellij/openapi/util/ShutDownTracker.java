// Stand-in for the IntelliJ Platform's ShutDownTracker: knows whether the JVM is shutting down.
package com.intellij.openapi.util;

public final class ShutDownTracker {
    private static volatile boolean shutdownHookRunning;

    static {
        try {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> shutdownHookRunning = true, "ShutDownTracker"));
        } catch (IllegalStateException ignored) {
        }
    }

    private ShutDownTracker() {
    }

    public static boolean isShutdownHookRunning() {
        return shutdownHookRunning;
    }
}
