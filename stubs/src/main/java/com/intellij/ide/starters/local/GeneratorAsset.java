// Stand-in for the IntelliJ Platform's GeneratorAsset: a file a project generator writes.
package com.intellij.ide.starters.local;

import org.jetbrains.annotations.NotNull;

public abstract class GeneratorAsset {
    private final String relativePath;

    protected GeneratorAsset(@NotNull String relativePath) {
        this.relativePath = relativePath;
    }

    public @NotNull String getRelativePath() {
        return relativePath;
    }
}
