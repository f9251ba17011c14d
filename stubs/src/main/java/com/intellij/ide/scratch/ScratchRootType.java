// Stand-in for the IntelliJ Platform's ScratchRootType: the plain scratch files.
package com.intellij.ide.scratch;

import org.jetbrains.annotations.NotNull;

public final class ScratchRootType extends RootType {
    ScratchRootType() {
        super("scratches", "Scratches");
    }

    public static @NotNull ScratchRootType getInstance() {
        return (ScratchRootType) findByClass(ScratchRootType.class);
    }
}
