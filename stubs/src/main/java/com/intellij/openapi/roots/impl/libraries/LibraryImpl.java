// Stand-in for the IntelliJ Platform's LibraryImpl (as a LibraryBridge): a named library of jar roots, as the
// Maven/Gradle import makes one for each resolved artifact ("Maven: group:artifact:version"). The stand-in opens no
// archives, so a root's virtual file is the jar file itself (the one VfsUtil.getVirtualFileForJar gives).
package com.intellij.openapi.roots.impl.libraries;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.workspace.jps.entities.LibraryId;
import com.intellij.workspaceModel.ide.impl.legacyBridge.library.LibraryBridge;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class LibraryImpl implements LibraryBridge {
    private final String name;
    private final List<File> classes;
    private final List<File> sources;

    public LibraryImpl(@NotNull String name, @NotNull List<File> classes, @NotNull List<File> sources) {
        this.name = name;
        this.classes = List.copyOf(classes);
        this.sources = List.copyOf(sources);
    }

    @Override
    public @Nullable String getName() {
        return name;
    }

    @Override
    public @NotNull LibraryId getLibraryId() {
        return new LibraryId(name);
    }

    private List<File> roots(OrderRootType rootType) {
        // Any root type other than CLASSES and SOURCES gives no roots here, whereas the real
        // library keeps roots for every OrderRootType, such as Javadoc.
        return rootType == OrderRootType.CLASSES ? classes : rootType == OrderRootType.SOURCES ? sources : List.of();
    }

    @Override
    public String @NotNull [] getUrls(@NotNull OrderRootType rootType) {
        return roots(rootType).stream().map(f -> "jar://" + f.getAbsolutePath().replace(File.separatorChar, '/') + "!/").toArray(String[]::new);
    }

    @Override
    public VirtualFile @NotNull [] getFiles(@NotNull OrderRootType rootType) {
        List<VirtualFile> result = new ArrayList<>();
        for (File file : roots(rootType)) {
            VirtualFile found = LocalFileSystem.getInstance().findFileByIoFile(file);
            if (found != null) result.add(found);
        }
        return result.toArray(VirtualFile.EMPTY_ARRAY);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LibraryImpl other && other.name.equals(name) && other.classes.equals(classes);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "Library: " + name;
    }
}
