// Stand-in for the IntelliJ Platform's ProjectType: a named kind of project.
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;

public final class ProjectType {
    private final String id;

    private ProjectType(@NotNull String id) {
        this.id = id;
    }

    public static @NotNull ProjectType create(@NotNull String id) {
        return new ProjectType(id);
    }

    public @NotNull String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProjectType && ((ProjectType) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
