// Stand-in for the IntelliJ Platform's NodeDescriptor: what a tree shows for one element.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Color;
import java.util.Comparator;

public abstract class NodeDescriptor<E> {
    protected final Project myProject;
    private final NodeDescriptor<?> myParentDescriptor;
    protected String myName;
    protected Icon myClosedIcon;
    protected Color myColor;
    private int myIndex = -1;

    public NodeDescriptor(@Nullable Project project, @Nullable NodeDescriptor<?> parentDescriptor) {
        myProject = project;
        myParentDescriptor = parentDescriptor;
    }

    public @Nullable NodeDescriptor<?> getParentDescriptor() {
        return myParentDescriptor;
    }

    public int getIndex() {
        return myIndex;
    }

    public void setIndex(int index) {
        myIndex = index;
    }

    /** Refreshes what the node shows; true if it changed. */
    public abstract boolean update();

    public abstract E getElement();

    @Override
    public String toString() {
        return myName;
    }

    public final @Nullable Icon getIcon() {
        return myClosedIcon;
    }

    public final @Nullable Color getColor() {
        return myColor;
    }

    public final Project getProject() {
        return myProject;
    }

    /** The weight of a node that sets none. */
    public static int getDefaultWeight() {
        return 0;
    }

    public int getWeight() {
        return getDefaultWeight();
    }

    public boolean expandOnDoubleClick() {
        return true;
    }

    public boolean isWasDeclaredAlwaysLeaf() {
        return false;
    }

    public abstract static class NodeComparator<T extends NodeDescriptor<?>> implements Comparator<T> {
    }

    public static class DelegatingNodeComparator<T extends NodeDescriptor<?>> extends NodeComparator<T> {
        private final @NotNull Comparator<? super T> delegate;

        public DelegatingNodeComparator(@NotNull Comparator<? super T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public int compare(T o1, T o2) {
            return delegate.compare(o1, o2);
        }
    }
}
