// Stand-in for the IntelliJ Platform's AbstractTreeNode: a tree node holding a value, with children and looks.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.FileStatusManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Objects;

public abstract class AbstractTreeNode<T> extends PresentableNodeDescriptor<AbstractTreeNode<T>>
        implements NavigationItem, Navigatable {
    private AbstractTreeNode<?> myParent;
    /**
     * Holds the value itself, where the platform keeps an anchor from TreeAnchorizer and turns it
     * back into the value on each read.
     */
    private Object myValue;

    protected AbstractTreeNode(Project project, @NotNull T value) {
        super(project, null);
        myValue = value;
    }

    public abstract @NotNull Collection<? extends AbstractTreeNode<?>> getChildren();

    @Override
    protected abstract void update(@NotNull PresentationData presentation);

    @Override
    public final AbstractTreeNode<T> getElement() {
        return getEqualityObject() != null ? this : null;
    }

    @SuppressWarnings("unchecked")
    public final T getValue() {
        Object value = getEqualityObject();
        return value == null ? null : (T) value;
    }

    public final boolean setValue(T value) {
        boolean changed = !Objects.equals(myValue, value);
        myValue = value;
        return changed;
    }

    public final Object getEqualityObject() {
        return myValue;
    }

    public AbstractTreeNode<?> getParent() {
        return myParent;
    }

    public void setParent(AbstractTreeNode<?> parent) {
        myParent = parent;
    }

    @Override
    public @Nullable NodeDescriptor<?> getParentDescriptor() {
        return myParent;
    }

    public @Nullable VirtualFile getVirtualFile() {
        return null;
    }

    /** The version control status of the node's file; up to date when it has none. */
    public FileStatus getFileStatus() {
        VirtualFile file = getVirtualFile();
        Project project = getProject();
        if (file == null || project == null || project.isDisposed()) return FileStatus.NOT_CHANGED;
        FileStatusManager manager = FileStatusManager.getInstance(project);
        return manager == null ? FileStatus.NOT_CHANGED : manager.getStatus(file);
    }

    public boolean isAlwaysShowPlus() {
        return false;
    }

    public boolean isAlwaysLeaf() {
        return false;
    }

    public boolean isAlwaysExpand() {
        return false;
    }

    public int getTypeSortWeight(boolean sortByType) {
        return 0;
    }

    public @Nullable String getToolTip() {
        return getPresentation().getTooltip();
    }

    @Override
    public @Nullable String getName() {
        return getPresentation().getPresentableText();
    }

    @Override
    public void navigate(boolean requestFocus) {
    }

    @Override
    public boolean canNavigate() {
        return false;
    }

    @Override
    public boolean canNavigateToSource() {
        return false;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (object == null || !object.getClass().equals(getClass())) return false;
        return Objects.equals(myValue, ((AbstractTreeNode<?>) object).myValue);
    }

    @Override
    public int hashCode() {
        return myValue == null ? 0 : myValue.hashCode();
    }

    @Override
    public String toString() {
        String name = getPresentation().getPresentableText();
        return name != null ? name : String.valueOf(myValue);
    }
}
