// Stand-in for the IntelliJ Platform's LibraryId: a library by name.
package com.intellij.platform.workspace.jps.entities;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only a name and compares by identity, unlike the platform's LibraryId, which also carries
 * its library table and compares by value.
 */
public final class LibraryId {
    private final String name;

    public LibraryId(@NotNull String name) {
        this.name = name;
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull String getPresentableName() {
        return name;
    }
}
