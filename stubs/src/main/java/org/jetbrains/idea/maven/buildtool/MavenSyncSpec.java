// Stand-in for the IntelliJ Platform's MavenSyncSpec: how a Maven sync is asked for.
package org.jetbrains.idea.maven.buildtool;

import org.jetbrains.annotations.NotNull;

public final class MavenSyncSpec {
    private final String description;
    private final boolean explicit;
    private final boolean forceReading;

    private MavenSyncSpec(String description, boolean explicit, boolean forceReading) {
        this.description = description;
        this.explicit = explicit;
        this.forceReading = forceReading;
    }

    public static @NotNull MavenSyncSpec full(@NotNull String description, boolean explicit) {
        return new MavenSyncSpec(description, explicit, true);
    }

    public static @NotNull MavenSyncSpec full(@NotNull String description) {
        return full(description, false);
    }

    public static @NotNull MavenSyncSpec incremental(@NotNull String description, boolean explicit) {
        return new MavenSyncSpec(description, explicit, false);
    }

    public @NotNull String getDescription() {
        return description;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public boolean forceReading() {
        return forceReading;
    }
}
