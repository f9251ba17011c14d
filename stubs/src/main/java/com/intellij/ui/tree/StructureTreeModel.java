// Stand-in for the IntelliJ Platform's StructureTreeModel: a Swing tree model built, level by level on demand, from an AbstractTreeStructure.
package com.intellij.ui.tree;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import java.util.Comparator;
import java.util.Enumeration;

public class StructureTreeModel<Structure extends AbstractTreeStructure> extends DefaultTreeModel {
    private final Structure myStructure;
    private Comparator<? super NodeDescriptor<?>> myComparator;

    /**
     * The parent Disposable is ignored in this stub, while the platform model registers itself
     * with it and is disposed along with it.
     */
    public StructureTreeModel(@NotNull Structure structure, @NotNull Disposable parent) { this(structure, null, parent); }

    public StructureTreeModel(@NotNull Structure structure, @Nullable Comparator<? super NodeDescriptor<?>> comparator, @NotNull Disposable parent) {
        super(null);
        myStructure = structure;
        myComparator = comparator;
        setRoot(createNode(structure.getRootElement(), null));
    }

    public @NotNull Structure getTreeStructure() { return myStructure; }

    public void setComparator(@Nullable Comparator<? super NodeDescriptor<?>> comparator) {
        myComparator = comparator;
        invalidate();
    }

    private Node createNode(Object element, @Nullable NodeDescriptor<?> parent) {
        NodeDescriptor<?> descriptor = myStructure.createDescriptor(element, parent);
        descriptor.update();
        return new Node(element, descriptor);
    }

    /**
     * This stub rebuilds the whole tree at once on the calling thread and returns a promise that
     * is already resolved, where the platform model refreshes on its own invoker and resolves the
     * promise later.
     */
    public @NotNull Promise<?> invalidate() {
        setRoot(createNode(myStructure.getRootElement(), null));
        return Promises.resolvedPromise(null);
    }

    public void invalidateAsync() { invalidate(); }

    /**
     * The element and the structure flag are ignored here, so the whole tree is rebuilt, unlike
     * the platform, which refreshes only the given element.
     */
    public @NotNull Promise<?> invalidate(@NotNull Object element, boolean structure) { return invalidate(); }

    /** A node whose children are asked of the structure the first time they are needed. */
    private final class Node extends DefaultMutableTreeNode {
        private final Object myElement;
        private boolean myLoaded;

        Node(Object element, NodeDescriptor<?> descriptor) {
            super(descriptor);
            myElement = element;
        }

        private void load() {
            if (myLoaded) return;
            myLoaded = true;
            NodeDescriptor<?> descriptor = (NodeDescriptor<?>) getUserObject();
            Object[] children = myStructure.getChildElements(myElement);
            java.util.List<DefaultMutableTreeNode> nodes = new java.util.ArrayList<>();
            for (Object child : children) nodes.add(createNode(child, descriptor));
            if (myComparator != null) nodes.sort((a, b) -> myComparator.compare((NodeDescriptor<?>) a.getUserObject(), (NodeDescriptor<?>) b.getUserObject()));
            for (DefaultMutableTreeNode node : nodes) super.insert(node, super.getChildCount());
        }

        @Override public int getChildCount() { load(); return super.getChildCount(); }

        @Override public TreeNode getChildAt(int index) { load(); return super.getChildAt(index); }

        @Override public Enumeration<TreeNode> children() { load(); return super.children(); }

        @Override public int getIndex(TreeNode child) { load(); return super.getIndex(child); }

        @Override public boolean isLeaf() { return myStructure.isAlwaysLeaf(myElement) || getChildCount() == 0; }

        @Override public String toString() { return String.valueOf(getUserObject()); }
    }
}
