// Stand-in for the IntelliJ Platform's FoldingGroup: folded regions that fold and unfold together.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public final class FoldingGroup {
    private final String debugName;

    private FoldingGroup(@NotNull String debugName) {
        this.debugName = debugName;
    }

    public static @NotNull FoldingGroup newGroup(@NotNull String debugName) {
        return new FoldingGroup(debugName);
    }

    @Override
    public String toString() {
        return debugName;
    }
}
