// Stand-in for the IntelliJ Platform's AsyncTreeModel: a tree model that passes on another model's nodes and can walk them with a TreeVisitor.
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class AsyncTreeModel implements TreeModel, Disposable {
    private final TreeModel myModel;

    public AsyncTreeModel(@NotNull TreeModel model, @NotNull Disposable parent) { this(model, true, parent); }

    /**
     * showLoadingNode and parent are ignored; the platform registers the model with Disposer under
     * parent and can show a loading node.
     */
    public AsyncTreeModel(@NotNull TreeModel model, boolean showLoadingNode, @NotNull Disposable parent) { myModel = model; }

    /** Walks the tree; the promise holds the path where the visitor said INTERRUPT, or null. */
    public @NotNull Promise<TreePath> accept(@NotNull TreeVisitor visitor) { return accept(visitor, true); }

    public @NotNull Promise<TreePath> accept(@NotNull TreeVisitor visitor, boolean allowLoading) {
        Object root = myModel.getRoot();
        // The promise is already resolved on return because the walk runs at once on the calling
        // thread; the platform walks asynchronously.
        return Promises.resolvedPromise(root == null ? null : visit(new TreePath(root), visitor));
    }

    private @Nullable TreePath visit(TreePath path, TreeVisitor visitor) {
        TreeVisitor.Action action = visitor.visit(path);
        if (action == TreeVisitor.Action.INTERRUPT) return path;
        // SKIP_SIBLINGS acts like SKIP_CHILDREN here, so the walk still visits later siblings,
        // unlike the platform.
        if (action != TreeVisitor.Action.CONTINUE) return null;
        Object node = path.getLastPathComponent();
        for (int i = 0; i < myModel.getChildCount(node); i++) {
            TreePath found = visit(path.pathByAddingChild(myModel.getChild(node, i)), visitor);
            if (found != null) return found;
        }
        return null;
    }

    @Override public Object getRoot() { return myModel.getRoot(); }

    @Override public Object getChild(Object parent, int index) { return myModel.getChild(parent, index); }

    @Override public int getChildCount(Object parent) { return myModel.getChildCount(parent); }

    @Override public boolean isLeaf(Object node) { return myModel.isLeaf(node); }

    @Override public void valueForPathChanged(TreePath path, Object newValue) { myModel.valueForPathChanged(path, newValue); }

    @Override public int getIndexOfChild(Object parent, Object child) { return myModel.getIndexOfChild(parent, child); }

    @Override public void addTreeModelListener(TreeModelListener l) { myModel.addTreeModelListener(l); }

    @Override public void removeTreeModelListener(TreeModelListener l) { myModel.removeTreeModelListener(l); }

    @Override public void dispose() { }
}
