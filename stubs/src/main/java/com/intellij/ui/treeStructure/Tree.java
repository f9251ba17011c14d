// Stand-in for the IntelliJ Platform's Tree: a JTree with an empty text, a busy flag and file colours.
package com.intellij.ui.treeStructure;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.Color;
import java.awt.Graphics;

public class Tree extends JTree implements ComponentWithEmptyText {
    private final StatusText myEmptyText = new StatusText(this) {
        @Override
        protected boolean isStatusVisible() { return Tree.this.isEmpty(); }
    };
    private boolean myBusy;

    public Tree() { this(new DefaultTreeModel(new DefaultMutableTreeNode())); }

    public Tree(TreeNode root) { this(new DefaultTreeModel(root, false)); }

    public Tree(TreeModel treemodel) {
        super(treemodel);
        setRootVisible(true);
        setShowsRootHandles(true);
    }

    @Override public @NotNull StatusText getEmptyText() { return myEmptyText; }

    public boolean isEmpty() {
        TreeModel model = getModel();
        Object root = model == null ? null : model.getRoot();
        return root == null || (!isRootVisible() && model.getChildCount(root) == 0);
    }

    /**
     * The flag is only stored and repainted in this stub, so no busy icon is drawn, unlike the
     * platform Tree, which paints an animated one while busy.
     */
    public void setPaintBusy(boolean paintBusy) { myBusy = paintBusy; repaint(); }

    public boolean isPaintBusy() { return myBusy; }

    private boolean myHorizontalAutoScrolling = true;

    public boolean isHorizontalAutoScrollingEnabled() { return myHorizontalAutoScrolling; }

    /** Whether the tree scrolls sideways to show a selected node. */
    public void setHorizontalAutoScrollingEnabled(boolean enabled) { myHorizontalAutoScrolling = enabled; }

    @Override
    public void scrollRectToVisible(java.awt.Rectangle rect) {
        if (!myHorizontalAutoScrolling) {
            java.awt.Rectangle visible = getVisibleRect();
            rect = new java.awt.Rectangle(visible.x, rect.y, Math.min(rect.width, visible.width), rect.height);
        }
        super.scrollRectToVisible(rect);
    }

    /** Accepts or refuses a selected node. */
    public interface NodeFilter<T> {
        boolean accept(T node);
    }

    /** The selected nodes of the type that the filter (where given) accepts. */
    @SuppressWarnings("unchecked")
    public <T> T @NotNull [] getSelectedNodes(@NotNull Class<T> nodeType, @Nullable NodeFilter<? super T> filter) {
        java.util.List<T> result = new java.util.ArrayList<>();
        TreePath[] paths = getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                Object node = path.getLastPathComponent();
                if (nodeType.isInstance(node) && (filter == null || filter.accept(nodeType.cast(node)))) result.add(nodeType.cast(node));
            }
        }
        return result.toArray((T[]) java.lang.reflect.Array.newInstance(nodeType, result.size()));
    }

    protected boolean isFileColorsEnabled() { return false; }

    protected @Nullable Color getFileColorForPath(@NotNull TreePath path) { return null; }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        myEmptyText.paint(this, g);
    }
}
