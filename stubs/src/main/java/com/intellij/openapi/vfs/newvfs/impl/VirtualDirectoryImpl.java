// Stand-in for the IntelliJ Platform's VirtualDirectoryImpl: a folder of the local file system.
package com.intellij.openapi.vfs.newvfs.impl;

import com.intellij.openapi.vfs.impl.LocalVirtualFile;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public class VirtualDirectoryImpl extends LocalVirtualFile {
    public VirtualDirectoryImpl(@NotNull Path path) {
        super(path);
    }
}
