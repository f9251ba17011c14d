// Stand-in for the IntelliJ Platform's TreeUtil: expanding, collapsing, selecting and walking JTree nodes.
package com.intellij.util.ui.tree;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ui.tree.TreeVisitor;
import com.intellij.util.containers.JBTreeTraverser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Predicate;

public final class TreeUtil {
    private TreeUtil() { }

    public static @NotNull JBTreeTraverser<TreeNode> treeNodeTraverser(@Nullable TreeNode root) {
        JBTreeTraverser<TreeNode> traverser = JBTreeTraverser.from(node -> {
            List<TreeNode> children = new ArrayList<>();
            for (Enumeration<? extends TreeNode> e = node.children(); e.hasMoreElements(); ) children.add(e.nextElement());
            return children;
        });
        return root == null ? traverser : traverser.withRoot(root);
    }

    /** The node's user object when it is of the given type, else null. */
    public static <T> @Nullable T getUserObject(@NotNull Class<T> type, @Nullable Object node) {
        Object user = getUserObject(node);
        return type.isInstance(user) ? type.cast(user) : null;
    }

    public static @Nullable Object getUserObject(@Nullable Object node) {
        return node instanceof DefaultMutableTreeNode n ? n.getUserObject() : node;
    }

    public static @Nullable Object getLastUserObject(@Nullable TreePath path) {
        return path == null ? null : getUserObject(path.getLastPathComponent());
    }

    public static <T> @Nullable T getLastUserObject(@NotNull Class<T> type, @Nullable TreePath path) {
        Object user = getLastUserObject(path);
        return type.isInstance(user) ? type.cast(user) : null;
    }

    public static @Nullable AbstractTreeNode<?> getAbstractTreeNode(@Nullable Object node) {
        Object user = getUserObject(node);
        return user instanceof AbstractTreeNode<?> n ? n : null;
    }

    public static @Nullable AbstractTreeNode<?> getAbstractTreeNode(@Nullable TreePath path) {
        return path == null ? null : getAbstractTreeNode(path.getLastPathComponent());
    }

    public static @NotNull TreePath getPath(@NotNull TreeNode aRootNode, @NotNull TreeNode aNode) {
        List<TreeNode> nodes = new ArrayList<>();
        for (TreeNode n = aNode; n != null; n = n.getParent()) {
            nodes.add(0, n);
            if (n == aRootNode) break;
        }
        return new TreePath(nodes.toArray());
    }

    public static @NotNull TreePath getPathFromRoot(@NotNull TreeNode node) {
        TreeNode root = node;
        while (root.getParent() != null) root = root.getParent();
        return getPath(root, node);
    }

    public static @Nullable DefaultMutableTreeNode findNode(@NotNull DefaultMutableTreeNode root, @NotNull Predicate<? super DefaultMutableTreeNode> condition) {
        if (condition.test(root)) return root;
        for (Enumeration<TreeNode> e = root.children(); e.hasMoreElements(); ) {
            if (e.nextElement() instanceof DefaultMutableTreeNode child) {
                DefaultMutableTreeNode found = findNode(child, condition);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void expandAll(@NotNull JTree tree) {
        for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
    }

    public static void expand(@NotNull JTree tree, int levels) {
        Object root = tree.getModel().getRoot();
        if (root != null) expand(tree, new TreePath(root), levels);
    }

    private static void expand(JTree tree, TreePath path, int levels) {
        if (levels <= 0) return;
        tree.expandPath(path);
        TreeModel model = tree.getModel();
        Object node = path.getLastPathComponent();
        for (int i = 0; i < model.getChildCount(node); i++) expand(tree, path.pathByAddingChild(model.getChild(node, i)), levels - 1);
    }

    public static void collapseAll(@NotNull JTree tree, int keepSelectionLevel) {
        for (int row = tree.getRowCount() - 1; row >= 0; row--) {
            TreePath path = tree.getPathForRow(row);
            if (path != null && path.getPathCount() > keepSelectionLevel + 1) tree.collapseRow(row);
        }
        if (!tree.isRootVisible()) {
            Object root = tree.getModel().getRoot();
            if (root != null) tree.expandPath(new TreePath(root));
        }
    }

    /**
     * The expansion runs at once on the calling thread, and the promise is already resolved when
     * it is returned. The platform's version works asynchronously and can wait for nodes that are
     * still loading.
     */
    public static @NotNull Promise<?> promiseExpand(@NotNull JTree tree, @NotNull TreeVisitor visitor) {
        Object root = tree.getModel().getRoot();
        if (root != null) visit(tree, new TreePath(root), visitor);
        return Promises.resolvedPromise(null);
    }

    /**
     * INTERRUPT only stops the loop over the current node's siblings. For example, an INTERRUPT at
     * depth 2 returns false to its parent's loop, that parent then returns true, and its own
     * siblings are still visited. The platform stops the whole walk on INTERRUPT.
     */
    private static boolean visit(JTree tree, TreePath path, TreeVisitor visitor) {
        TreeVisitor.Action action = visitor.visit(path);
        if (action == TreeVisitor.Action.INTERRUPT) return false;
        if (action == TreeVisitor.Action.SKIP_SIBLINGS) return false;
        if (action == TreeVisitor.Action.SKIP_CHILDREN) return true;
        tree.expandPath(path);
        TreeModel model = tree.getModel();
        Object node = path.getLastPathComponent();
        for (int i = 0; i < model.getChildCount(node); i++) {
            if (!visit(tree, path.pathByAddingChild(model.getChild(node, i)), visitor)) break;
        }
        return true;
    }

    public static @NotNull Promise<?> promiseExpand(@NotNull JTree tree, int depth) {
        expand(tree, depth);
        return Promises.resolvedPromise(null);
    }

    public static @NotNull Promise<TreePath> promiseSelectFirst(@NotNull JTree tree) {
        TreePath path = selectFirstNode(tree);
        return Promises.resolvedPromise(path);
    }

    public static @Nullable TreePath selectFirstNode(@NotNull JTree tree) {
        TreePath path = tree.getPathForRow(0);
        if (path != null) selectPath(tree, path);
        return path;
    }

    public static void selectPath(@NotNull JTree tree, @NotNull TreePath path) {
        tree.makeVisible(path);
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    public static void selectNode(@NotNull JTree tree, @Nullable TreeNode node) {
        if (node != null) selectPath(tree, getPathFromRoot(node));
    }

    public static void selectInTree(@Nullable DefaultMutableTreeNode node, boolean requestFocus, @NotNull JTree tree) {
        if (node == null) return;
        selectNode(tree, node);
        if (requestFocus) tree.requestFocusInWindow();
    }

    /**
     * `centerHorizontally` is ignored, and the row is only scrolled just into view, not centred as
     * the platform does.
     */
    public static void showRowCentered(@NotNull JTree tree, int row, boolean centerHorizontally) {
        Rectangle bounds = tree.getRowBounds(row);
        if (bounds != null) tree.scrollRectToVisible(bounds);
    }

    public static @Nullable TreePath getSelectedPathIfOne(@Nullable JTree tree) {
        TreePath[] paths = tree == null ? null : tree.getSelectionPaths();
        return paths != null && paths.length == 1 ? paths[0] : null;
    }

    public static @NotNull List<Object> collectSelectedUserObjects(@NotNull JTree tree) {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null) return Collections.emptyList();
        List<Object> result = new ArrayList<>();
        for (TreePath path : paths) {
            Object user = getLastUserObject(path);
            if (user != null) result.add(user);
        }
        return result;
    }

    public static @Nullable com.intellij.ui.awt.RelativePoint getPointForSelection(@NotNull JTree tree) {
        TreePath path = tree.getSelectionPath();
        Rectangle bounds = path == null ? null : tree.getPathBounds(path);
        return bounds == null ? null : new com.intellij.ui.awt.RelativePoint(tree, new Point(bounds.x, bounds.y + bounds.height));
    }

    /** Home/End and the other usual tree keys. */
    public static void installActions(@NotNull JTree tree) {
        tree.registerKeyboardAction(e -> {
            if (tree.getRowCount() > 0) tree.setSelectionRow(0);
        }, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), JComponent.WHEN_FOCUSED);
        tree.registerKeyboardAction(e -> {
            if (tree.getRowCount() > 0) tree.setSelectionRow(tree.getRowCount() - 1);
        }, KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), JComponent.WHEN_FOCUSED);
    }
}
