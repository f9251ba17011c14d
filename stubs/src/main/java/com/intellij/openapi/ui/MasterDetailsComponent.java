// Stand-in for the IntelliJ Platform's MasterDetailsComponent: a tree of named configurables on the left (its toolbar
// shows an add-button group as a button that opens the group's actions) and the selected one's page on the right.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.util.Condition;
import com.intellij.icons.AllIcons;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.ui.tree.TreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

public abstract class MasterDetailsComponent implements Configurable {
    /** An add-button group of the master list that names the item chosen first. */
    public interface ActionGroupWithPreselection {
        @NotNull com.intellij.openapi.actionSystem.ActionGroup getActionGroup();

        default int getDefaultIndex() { return 0; }
    }

    protected final MyNode myRoot = new MyNode(null);
    protected final Tree myTree = new Tree(new DefaultTreeModel(myRoot));
    private final DetailsComponent myDetailsComponent = new DetailsComponent();
    private final JPanel myMaster = new JBPanel<>(new BorderLayout());
    private final JBSplitter mySplitter = new JBSplitter(false, 0.3f);
    private JComponent myWholePanel;
    private MyNode mySelected;
    /** Redraws the tree after its nodes changed. */
    protected final Runnable TREE_UPDATER = () -> {
        if (mySelected != null) ((DefaultTreeModel) myTree.getModel()).nodeChanged(mySelected);
        myTree.repaint();
    };

    protected MasterDetailsComponent() {
        myTree.setRootVisible(false);
        myTree.setShowsRootHandles(true);
        // the list asks for a few rows, so it and the page below or beside it fit a dialog together
        myTree.setVisibleRowCount(8);
        myTree.addTreeSelectionListener(e -> {
            TreePath path = myTree.getSelectionPath();
            setSelectedNode(path != null && path.getLastPathComponent() instanceof MyNode n ? n : null);
        });
    }

    protected void initTree() { myTree.setCellRenderer(new MyColoredTreeCellRenderer()); }

    protected void reInitWholePanelIfNeeded() { }

    @Override
    public @NotNull JComponent createComponent() {
        if (myWholePanel != null) return myWholePanel;
        reInitWholePanelIfNeeded();
        List<AnAction> actions = createActions(false);
        if (actions != null && !actions.isEmpty()) {
            // getDefaultIndex is never read here, so the group's popup opens with nothing
            // preselected, while the platform preselects the item at that index.
            for (AnAction action : actions) if (action instanceof ActionGroupWithPreselection p) p.getActionGroup().setPopup(true);
            ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("MasterDetails", new DefaultActionGroup(actions), true);
            toolbar.setTargetComponent(myTree);
            myMaster.add(toolbar.getComponent(), BorderLayout.NORTH);
        }
        myMaster.add(new JBScrollPane(myTree), BorderLayout.CENTER);
        mySplitter.setFirstComponent(myMaster);
        mySplitter.setSecondComponent(myDetailsComponent.getComponent());
        myWholePanel = mySplitter;
        showDetails(mySelected);
        return myWholePanel;
    }

    /** The splitter between the tree and the details page. */
    protected @NotNull JBSplitter getSplitter() { return mySplitter; }

    /** The left side: the tree with its toolbar. */
    protected @NotNull JComponent getMaster() { return myMaster; }

    protected @NotNull DetailsComponent getDetailsComponent() { return myDetailsComponent; }

    public @NotNull Tree getTree() { return myTree; }

    protected @Nullable List<AnAction> createActions(boolean fromPopup) { return new ArrayList<>(); }

    /**
     * With null, addNode leaves children in insertion order, while the platform's default
     * comparator sorts nodes by display name.
     */
    protected @Nullable Comparator<MyNode> getNodeComparator() { return null; }

    protected @Nullable String getEmptySelectionString() { return null; }

    public void addNode(MyNode nodeToAdd, MyNode parent) {
        parent.add(nodeToAdd);
        Comparator<MyNode> comparator = getNodeComparator();
        if (comparator != null) sortChildren(parent, comparator);
        ((DefaultTreeModel) myTree.getModel()).reload(parent);
        TreeUtil.expand(myTree, 2);
    }

    private static void sortChildren(MyNode parent, Comparator<MyNode> comparator) {
        List<MyNode> children = new ArrayList<>();
        for (Enumeration<TreeNode> e = parent.children(); e.hasMoreElements(); ) if (e.nextElement() instanceof MyNode n) children.add(n);
        children.sort(comparator);
        parent.removeAllChildren();
        for (MyNode child : children) parent.add(child);
    }

    public void selectNodeInTree(@Nullable DefaultMutableTreeNode node) { TreeUtil.selectInTree(node, true, myTree); }

    public void selectNodeInTree(@Nullable DefaultMutableTreeNode node, boolean requestFocus) { TreeUtil.selectInTree(node, requestFocus, myTree); }

    public void selectNodeInTree(@NotNull String displayName) {
        DefaultMutableTreeNode node = TreeUtil.findNode(myRoot, n -> n instanceof MyNode m && displayName.equals(m.getDisplayName()));
        selectNodeInTree(node);
    }

    protected void setSelectedNode(@Nullable MyNode node) {
        mySelected = node;
        showDetails(node);
    }

    public @Nullable MyNode getSelectedNode() { return mySelected; }

    public @Nullable Object getSelectedObject() {
        NamedConfigurable<?> configurable = mySelected == null ? null : mySelected.getConfigurable();
        return configurable == null ? null : configurable.getEditableObject();
    }

    public @Nullable NamedConfigurable<?> getSelectedConfigurable() { return mySelected == null ? null : mySelected.getConfigurable(); }

    private void showDetails(@Nullable MyNode node) {
        NamedConfigurable<?> configurable = node == null ? null : node.getConfigurable();
        JComponent content = null;
        if (configurable != null) content = configurable.createComponent();
        else if (getEmptySelectionString() != null) content = new JLabel(getEmptySelectionString(), SwingConstants.CENTER);
        myDetailsComponent.setContent(content);
    }

    protected void removePaths(TreePath @NotNull ... paths) {
        List<MyNode> nodes = new ArrayList<>();
        for (TreePath path : paths) {
            if (path.getLastPathComponent() instanceof MyNode node) nodes.add(node);
        }
        removeNodes(nodes);
    }

    /**
     * Deleting nodes here never makes isModified return true, while the platform records deleted
     * items and reports the component as modified.
     */
    protected void removeNodes(List<MyNode> nodes) {
        if (nodes == null) return;
        for (MyNode node : nodes) {
            if (node.getParent() == null) continue;
            Object item = node.getConfigurable() == null ? null : node.getConfigurable().getEditableObject();
            ((DefaultTreeModel) myTree.getModel()).removeNodeFromParent(node);
            if (node == mySelected) setSelectedNode(null);
            onItemDeleted(item);
        }
    }

    protected void onItemDeleted(@Nullable Object item) { }

    protected void clearChildren() {
        myRoot.removeAllChildren();
        ((DefaultTreeModel) myTree.getModel()).reload();
    }

    private void collect(MyNode node, List<NamedConfigurable<?>> out) {
        for (Enumeration<TreeNode> e = node.children(); e.hasMoreElements(); ) {
            if (e.nextElement() instanceof MyNode child) {
                if (child.getConfigurable() != null) out.add(child.getConfigurable());
                collect(child, out);
            }
        }
    }

    private List<NamedConfigurable<?>> configurables() {
        List<NamedConfigurable<?>> result = new ArrayList<>();
        collect(myRoot, result);
        return result;
    }

    @Override
    public boolean isModified() {
        for (NamedConfigurable<?> c : configurables()) if (c.isModified()) return true;
        return false;
    }

    @Override
    public void apply() throws ConfigurationException {
        for (NamedConfigurable<?> c : configurables()) if (c.isModified()) c.apply();
    }

    @Override
    public void reset() { for (NamedConfigurable<?> c : configurables()) c.reset(); }

    @Override
    public void disposeUIResources() {
        for (NamedConfigurable<?> c : configurables()) c.disposeUIResources();
        myWholePanel = null;
    }

    /** A node of the tree: a named configurable. */
    public static class MyNode extends DefaultMutableTreeNode {
        private final boolean myDisplayInBold;

        public MyNode(@Nullable NamedConfigurable<?> userObject) { this(userObject, false); }

        public MyNode(@Nullable NamedConfigurable<?> userObject, boolean isDisplayInBold) {
            super(userObject);
            myDisplayInBold = isDisplayInBold;
        }

        public NamedConfigurable<?> getConfigurable() { return (NamedConfigurable<?>) getUserObject(); }

        public @NotNull String getDisplayName() {
            NamedConfigurable<?> configurable = getConfigurable();
            return configurable == null ? "" : configurable.getDisplayName();
        }

        public boolean isDisplayInBold() { return myDisplayInBold; }
    }

    /** Draws a node's icon and name; the hidden root is no node of the list and is not drawn. */
    public static class MyColoredTreeCellRenderer extends ColoredTreeCellRenderer {
        @Override
        public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            if (value instanceof MyNode node && value != tree.getModel().getRoot()) {
                renderName(node);
                NamedConfigurable<?> configurable = node.getConfigurable();
                if (configurable != null) setIcon(configurable.getIcon(expanded));
            }
        }

        protected void renderName(@NotNull MyNode node) { append(node.getDisplayName(), getAdditionalAttributes(node)); }

        protected @NotNull SimpleTextAttributes getAdditionalAttributes(@NotNull MyNode node) {
            return node.isDisplayInBold() ? SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES : SimpleTextAttributes.REGULAR_ATTRIBUTES;
        }
    }

    /** Removes the selected nodes. */
    public class MyDeleteAction extends AnAction {
        private final Object myAvailability;

        public MyDeleteAction() { this(null); }

        public MyDeleteAction(@Nullable Object availableCondition) {
            super("Delete", null, AllIcons.General.Remove);
            myAvailability = availableCondition;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void update(@NotNull AnActionEvent e) {
            TreePath[] paths = myTree.getSelectionPaths();
            boolean enabled = paths != null && paths.length > 0;
            if (enabled && myAvailability instanceof Condition<?> condition) {
                Object[] selected = new Object[paths.length];
                for (int i = 0; i < paths.length; i++) selected[i] = paths[i].getLastPathComponent();
                enabled = ((Condition<Object[]>) condition).value(selected);
            }
            e.getPresentation().setEnabled(enabled);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            TreePath[] paths = myTree.getSelectionPaths();
            if (paths != null) removePaths(paths);
        }
    }
}
