// Stand-in for the IntelliJ Platform's ProjectViewNode: a project view node that knows the files it holds.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public abstract class ProjectViewNode<Value> extends AbstractTreeNode<Value> {
    private final ViewSettings mySettings;

    protected ProjectViewNode(Project project, @NotNull Value value, ViewSettings viewSettings) {
        super(project, value);
        mySettings = viewSettings;
    }

    /** Whether the file is in this node or below it. */
    public abstract boolean contains(@NotNull VirtualFile file);

    public final ViewSettings getSettings() {
        return mySettings;
    }

    @Override
    public @Nullable VirtualFile getVirtualFile() {
        return null;
    }

    public @NotNull Collection<VirtualFile> getRoots() {
        VirtualFile file = getVirtualFile();
        return file == null ? Collections.emptyList() : Collections.singletonList(file);
    }

    public boolean canRepresent(Object element) {
        Object value = getValue();
        return value != null && (value.equals(element) || Objects.equals(getVirtualFile(), element));
    }

    public boolean someChildContainsFile(VirtualFile file) {
        return someChildContainsFile(file, true);
    }

    /** Whether a child holds the file; with the first flag, children whose roots cannot hold it are skipped. */
    public boolean someChildContainsFile(VirtualFile file, boolean optimizeByCheckingFileRootsFirst) {
        if (file == null) return false;
        for (AbstractTreeNode<?> child : getChildren()) {
            if (!(child instanceof ProjectViewNode<?> node)) continue;
            if (optimizeByCheckingFileRootsFirst && !node.getRoots().isEmpty() && !underAny(file, node.getRoots())) continue;
            if (node.contains(file)) return true;
        }
        return false;
    }

    private static boolean underAny(VirtualFile file, Collection<VirtualFile> roots) {
        for (VirtualFile f = file; f != null; f = f.getParent()) if (roots.contains(f)) return true;
        return false;
    }

    public boolean isValidating() {
        return false;
    }

    public @Nullable Comparable<?> getSortKey() {
        return null;
    }

    public @Nullable Comparable<?> getTypeSortKey() {
        return null;
    }

    public @Nullable String getTitle() {
        return null;
    }
}
