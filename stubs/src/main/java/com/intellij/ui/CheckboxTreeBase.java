// Stand-in for the IntelliJ Platform's CheckboxTreeBase: a tree of CheckedTreeNodes with a check box per node.
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CheckboxTreeBase extends Tree {
    /** How checking a node spreads to its parent and children. */
    public static class CheckPolicy {
        final boolean checkChildrenWithCheckedParent;
        final boolean uncheckChildrenWithUncheckedParent;
        final boolean checkParentWithCheckedChild;
        final boolean uncheckParentWithUncheckedChild;

        public CheckPolicy(boolean checkChildrenWithCheckedParent, boolean uncheckChildrenWithUncheckedParent,
                           boolean checkParentWithCheckedChild, boolean uncheckParentWithUncheckedChild) {
            this.checkChildrenWithCheckedParent = checkChildrenWithCheckedParent;
            this.uncheckChildrenWithUncheckedParent = uncheckChildrenWithUncheckedParent;
            this.checkParentWithCheckedChild = checkParentWithCheckedChild;
            this.uncheckParentWithUncheckedChild = uncheckParentWithUncheckedChild;
        }
    }

    public interface NodeFilter<T> {
        boolean accept(T node);
    }

    private static final CheckPolicy DEFAULT_POLICY = new CheckPolicy(true, true, false, true);
    private final CheckPolicy myPolicy;
    private final List<CheckboxTreeListener> myListeners = new CopyOnWriteArrayList<>();

    public CheckboxTreeBase() { this(new CheckboxTreeCellRenderer(), null); }

    public CheckboxTreeBase(CheckboxTreeCellRenderer cellRenderer, @Nullable CheckedTreeNode root) { this(cellRenderer, root, DEFAULT_POLICY); }

    public CheckboxTreeBase(CheckboxTreeCellRenderer cellRenderer, @Nullable CheckedTreeNode root, @Nullable CheckPolicy checkPolicy) {
        super(new DefaultTreeModel(root == null ? new CheckedTreeNode() : root));
        myPolicy = checkPolicy == null ? DEFAULT_POLICY : checkPolicy;
        setCellRenderer(cellRenderer);
        setRootVisible(false);
        setShowsRootHandles(true);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path == null || !(path.getLastPathComponent() instanceof CheckedTreeNode node)) return;
                Rectangle bounds = getPathBounds(path);
                if (bounds == null) return;
                if (e.getClickCount() == 2) {
                    for (CheckboxTreeListener l : myListeners) l.mouseDoubleClicked(node);
                    return;
                }
                int checkboxWidth = cellRenderer.getCheckbox().getPreferredSize().width;
                if (e.getX() < bounds.x + checkboxWidth && node.isEnabled()) toggle(node);
            }
        });
        registerKeyboardAction(e -> {
            TreePath path = getSelectionPath();
            if (path != null && path.getLastPathComponent() instanceof CheckedTreeNode node && node.isEnabled()) toggle(node);
        }, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), WHEN_FOCUSED);
        installSpeedSearch();
    }

    /**
     * Empty in this stub, so no speed search is installed; the platform class installs tree speed
     * search here.
     */
    protected void installSpeedSearch() { }

    private void toggle(CheckedTreeNode node) { setNodeState(node, !node.isChecked()); }

    public void setNodeState(@NotNull CheckedTreeNode node, boolean checked) {
        if (node.isChecked() == checked || !willChange(node)) return;
        node.setChecked(checked);
        if (checked ? myPolicy.checkChildrenWithCheckedParent : myPolicy.uncheckChildrenWithUncheckedParent) adjustChildren(node, checked);
        adjustParents(node, checked);
        changed(node);
        repaint();
    }

    /** Asks the tree and the listeners before a node's state changes; false when the change is vetoed. */
    private boolean willChange(CheckedTreeNode node) {
        try {
            nodeStateWillChange(node);
        } catch (com.intellij.openapi.progress.ProcessCanceledException vetoed) {
            return false;
        }
        for (CheckboxTreeListener l : myListeners) l.beforeNodeStateChanged(node);
        return true;
    }

    /** Tells the model, the tree and the listeners that a node's state has changed. */
    private void changed(CheckedTreeNode node) {
        ((DefaultTreeModel) getModel()).nodeChanged(node);
        onNodeStateChanged(node);
        for (CheckboxTreeListener l : myListeners) l.nodeStateChanged(node);
    }

    /** Children the policy checks or unchecks with their parent get the same calls as the node clicked. */
    private void adjustChildren(CheckedTreeNode node, boolean checked) {
        for (Enumeration<TreeNode> e = node.children(); e.hasMoreElements(); ) {
            if (e.nextElement() instanceof CheckedTreeNode child && child.isEnabled()) {
                boolean change = child.isChecked() != checked;
                if (change && !willChange(child)) continue;
                child.setChecked(checked);
                adjustChildren(child, checked);
                if (change) changed(child);
            }
        }
    }

    /** A parent the policy checks or unchecks with its child gets the same calls as the node clicked. */
    private void adjustParents(CheckedTreeNode node, boolean checked) {
        if (!(node.getParent() instanceof CheckedTreeNode parent) || parent == getModel().getRoot()) return;
        if (checked && myPolicy.checkParentWithCheckedChild) {
            if (!parent.isChecked()) {
                if (!willChange(parent)) return;
                parent.setChecked(true);
                changed(parent);
            }
            adjustParents(parent, true);
        } else if (!checked && myPolicy.uncheckParentWithUncheckedChild) {
            boolean anyChecked = false;
            for (Enumeration<TreeNode> e = parent.children(); e.hasMoreElements(); ) {
                if (e.nextElement() instanceof CheckedTreeNode child && child.isChecked()) anyChecked = true;
            }
            if (!anyChecked) {
                if (parent.isChecked()) {
                    if (!willChange(parent)) return;
                    parent.setChecked(false);
                    changed(parent);
                }
                adjustParents(parent, false);
            }
        }
    }

    /** Called before the node's state changes; throwing ProcessCanceledException keeps it as it is. */
    protected void nodeStateWillChange(CheckedTreeNode node) { }

    protected void onNodeStateChanged(CheckedTreeNode node) { }

    public void addCheckboxTreeListener(@NotNull CheckboxTreeListener listener) { myListeners.add(listener); }

    public void removeCheckboxTreeListener(@NotNull CheckboxTreeListener listener) { myListeners.remove(listener); }

    @SuppressWarnings("unchecked")
    public <T> T[] getCheckedNodes(Class<? extends T> nodeType, @Nullable NodeFilter<? super T> filter) {
        List<T> result = new ArrayList<>();
        collect((TreeNode) getModel().getRoot(), nodeType, filter, result);
        return result.toArray((T[]) Array.newInstance(nodeType, 0));
    }

    @SuppressWarnings("unchecked")
    private <T> void collect(TreeNode node, Class<? extends T> type, NodeFilter<? super T> filter, List<T> out) {
        if (node instanceof CheckedTreeNode checked) {
            Object user = checked.getUserObject();
            if (checked.isChecked() && user != null && type.isInstance(user) && (filter == null || filter.accept((T) user))) out.add((T) user);
        }
        for (Enumeration<? extends TreeNode> e = node.children(); e.hasMoreElements(); ) collect(e.nextElement(), type, filter, out);
    }

    /** Draws a check box and, beside it, the text the code appends to getTextRenderer(). */
    public static class CheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {
        private final ColoredTreeCellRenderer myTextRenderer = new ColoredTreeCellRenderer() {
            @Override
            public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) { }
        };
        public final JCheckBox myCheckbox = new JCheckBox();

        public CheckboxTreeCellRenderer() { this(true); }

        public CheckboxTreeCellRenderer(boolean opaque) { this(opaque, true); }

        /**
         * The usePartialStatusForParentNodes flag is ignored in this stub, and myCheckbox is a
         * plain JCheckBox that shows only checked or unchecked. The platform renderer can instead
         * show a parent with only some checked children as partly checked.
         */
        public CheckboxTreeCellRenderer(boolean opaque, boolean usePartialStatusForParentNodes) {
            super(new BorderLayout());
            myCheckbox.setOpaque(false);
            add(myCheckbox, BorderLayout.WEST);
            add(myTextRenderer, BorderLayout.CENTER);
            setOpaque(opaque);
        }

        @Override
        public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            invalidate();
            myTextRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            myTextRenderer.clear();
            if (value instanceof CheckedTreeNode node) {
                myCheckbox.setVisible(true);
                myCheckbox.setSelected(node.isChecked());
                myCheckbox.setEnabled(node.isEnabled());
            } else {
                myCheckbox.setVisible(false);
            }
            setBackground(myTextRenderer.getBackground());
            customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
            revalidate();
            return this;
        }

        public void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) { }

        public ColoredTreeCellRenderer getTextRenderer() { return myTextRenderer; }

        public JCheckBox getCheckbox() { return myCheckbox; }
    }
}
