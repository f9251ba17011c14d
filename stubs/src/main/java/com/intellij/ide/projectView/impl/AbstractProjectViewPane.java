// Stand-in for the IntelliJ Platform's project view pane: a Swing tree over a tree structure (its model wrapped in an
// AsyncTreeModel, as the host's is). Nodes are
// DefaultMutableTreeNodes holding their descriptors; children are read from the structure when first needed and
// sorted with the pane's comparator. As the host's, the tree hides its root: the root's children are the top rows.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.DataManager;
import com.intellij.ide.SelectInTarget;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.AbstractTreeStructureBase;
import com.intellij.ide.util.treeView.AlphaComparator;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.ide.util.treeView.TreeState;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.tree.AsyncTreeModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

public abstract class AbstractProjectViewPane implements Disposable, DataProvider, UiDataProvider {
    protected final @NotNull Project myProject;
    protected JTree myTree;
    protected AbstractTreeStructureBase myTreeStructure;
    private JComponent component;
    private DefaultTreeModel treeModel;
    private TreeState pendingState;

    protected AbstractProjectViewPane(@NotNull Project project) {
        myProject = project;
    }

    public abstract @NotNull String getTitle();

    public abstract @NotNull String getId();

    public abstract @Nullable Icon getIcon();

    public abstract int getWeight();

    public abstract @NotNull SelectInTarget createSelectInTarget();

    protected abstract @NotNull AbstractTreeStructureBase createStructure();

    protected abstract @NotNull ProjectViewTree createTree(@NotNull DefaultTreeModel treeModel);

    protected @NotNull Comparator<NodeDescriptor<?>> createComparator() {
        return AlphaComparator.INSTANCE;
    }

    /** The pane's sub-view (the stand-in's panes have none). */
    public @Nullable String getSubId() {
        return null;
    }

    public JTree getTree() {
        return myTree;
    }

    public final AbstractTreeStructureBase getTreeStructure() {
        return myTreeStructure;
    }

    /** Builds the structure and the tree (once) and answers the component that shows it. */
    public @NotNull JComponent createComponent() {
        if (component != null) return component;
        myTreeStructure = createStructure();
        // The model is built synchronously here, and each node's children are read from the
        // structure on the calling thread the first time Swing asks for them, whereas the
        // platform's pane fills its model in the background.
        treeModel = new DefaultTreeModel(newNode(myTreeStructure.getRootElement()));
        ProjectViewTree tree = createTree(treeModel);
        tree.setModel(new AsyncTreeModel(treeModel, this));
        tree.setPane(this);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        DataManager.registerDataProvider(tree, this);
        myTree = tree;
        component = new JScrollPane(tree);
        if (pendingState != null) {
            pendingState.applyTo(tree);
            pendingState = null;
        }
        return component;
    }

    private @NotNull DefaultMutableTreeNode newNode(@NotNull Object element) {
        Object descriptor = element instanceof NodeDescriptor<?> ? element : myTreeStructure.createDescriptor(element, null);
        if (descriptor instanceof NodeDescriptor<?> nodeDescriptor) nodeDescriptor.update();
        return new LazyNode(descriptor, element);
    }

    /** A tree node whose children are read from the structure when first asked for. */
    private final class LazyNode extends DefaultMutableTreeNode {
        private final Object element;
        private boolean loaded;

        LazyNode(Object descriptor, Object element) {
            super(descriptor);
            this.element = element;
        }

        private void load() {
            if (loaded) return;
            loaded = true;
            List<DefaultMutableTreeNode> children = new ArrayList<>();
            for (Object child : myTreeStructure.getChildElements(element)) children.add(newNode(child));
            Comparator<NodeDescriptor<?>> comparator = createComparator();
            children.sort((a, b) -> a.getUserObject() instanceof NodeDescriptor<?> da && b.getUserObject() instanceof NodeDescriptor<?> db
                    ? comparator.compare(da, db) : 0);
            for (DefaultMutableTreeNode child : children) super.insert(child, getChildCount());
        }

        @Override
        public int getChildCount() {
            load();
            return super.getChildCount();
        }

        @Override
        public TreeNode getChildAt(int index) {
            load();
            return super.getChildAt(index);
        }

        @Override
        public Enumeration<TreeNode> children() {
            load();
            return super.children();
        }

        @Override
        public boolean isLeaf() {
            return myTreeStructure.isAlwaysLeaf(element) || getChildCount() == 0;
        }
    }

    /** Reads the tree again from the structure; the expanded and selected nodes stay so where they still are. */
    public @NotNull ActionCallback updateFromRoot(boolean restoreExpandedPaths) {
        if (myTree == null) return ActionCallback.REJECTED;
        TreeState state = restoreExpandedPaths ? TreeState.createOn(myTree, true, true) : null;
        // Rebuilds at once and answers DONE, while the platform's pane rebuilds in the background
        // and completes its callback later.
        treeModel.setRoot(newNode(myTreeStructure.getRootElement()));
        if (state != null) state.applyTo(myTree);
        return ActionCallback.DONE;
    }

    public final @Nullable TreePath getSelectedPath() {
        return myTree == null ? null : myTree.getSelectionPath();
    }

    public final TreePath @NotNull [] getSelectionPaths() {
        TreePath[] paths = myTree == null ? null : myTree.getSelectionPaths();
        return paths == null ? new TreePath[0] : paths;
    }

    /** The values of the selected nodes. */
    public final Object @NotNull [] getSelectedUserObjects() {
        List<Object> values = new ArrayList<>();
        for (TreePath path : getSelectionPaths()) {
            Object node = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            Object value = node instanceof AbstractTreeNode<?> treeNode ? treeNode.getValue() : node;
            if (value != null) values.add(value);
        }
        return values.toArray();
    }

    protected @Nullable PsiElement getSelectedPsiElement(Object @NotNull [] selection) {
        for (Object value : selection) {
            if (value instanceof PsiElement element && element.isValid()) return element;
        }
        return null;
    }

    /** Selects the node that stands for the element (or the file), reading the tree as deep as needed. */
    public @NotNull ActionCallback selectCB(@Nullable Object element, @Nullable VirtualFile file, boolean requestFocus) {
        if (myTree == null) return ActionCallback.REJECTED;
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) myTree.getModel().getRoot();
        // The breadth-first enumeration asks each node for its children, so a late match or a miss
        // loads the whole tree before returning, whereas the platform's pane walks toward the
        // element in the background and completes its callback afterwards.
        Enumeration<TreeNode> nodes = root.breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            Object descriptor = node.getUserObject();
            boolean matches = descriptor instanceof ProjectViewNode<?> viewNode
                    ? element != null && viewNode.canRepresent(element) || file != null && Objects.equals(viewNode.getVirtualFile(), file)
                    : descriptor instanceof AbstractTreeNode<?> treeNode && Objects.equals(treeNode.getValue(), element);
            if (matches) {
                TreePath path = new TreePath(node.getPath());
                myTree.setSelectionPath(path);
                myTree.scrollPathToVisible(path);
                if (requestFocus) myTree.requestFocusInWindow();
                return ActionCallback.DONE;
            }
        }
        return ActionCallback.REJECTED;
    }

    public void select(@Nullable Object element, @Nullable VirtualFile file, boolean requestFocus) {
        selectCB(element, file, requestFocus);
    }

    @Override
    public @Nullable Object getData(@NotNull String dataId) {
        if (CommonDataKeys.PROJECT.is(dataId)) return myProject;
        Object[] selection = getSelectedUserObjects();
        if (CommonDataKeys.PSI_ELEMENT.is(dataId)) return getSelectedPsiElement(selection);
        if (CommonDataKeys.NAVIGATABLE_ARRAY.is(dataId)) {
            List<Navigatable> navigatables = new ArrayList<>();
            for (TreePath path : getSelectionPaths()) {
                if (((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof Navigatable navigatable) {
                    navigatables.add(navigatable);
                }
            }
            return navigatables.isEmpty() ? null : navigatables.toArray(Navigatable.EMPTY_NAVIGATABLE_ARRAY);
        }
        if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) {
            for (Object value : selection) {
                if (value instanceof VirtualFile file) return file;
                if (value instanceof PsiDirectory directory) return directory.getVirtualFile();
                if (value instanceof PsiElement element && element.getContainingFile() != null) {
                    PsiFile psiFile = element.getContainingFile();
                    return psiFile.getVirtualFile();
                }
            }
        }
        return null;
    }

    @Override
    public void uiDataSnapshot(@NotNull DataSink sink) {
        sink.set(CommonDataKeys.PROJECT, myProject);
        sink.lazy(CommonDataKeys.PSI_ELEMENT, () -> getSelectedPsiElement(getSelectedUserObjects()));
    }

    public void readExternal(@NotNull org.jdom.Element element) {
        TreeState state = TreeState.createFrom(element);
        if (myTree != null) state.applyTo(myTree);
        else pendingState = state;
    }

    public void writeExternal(@NotNull org.jdom.Element element) {
        if (myTree != null) TreeState.createOn(myTree, true, true).writeExternal(element);
    }

    @Override
    public void dispose() {
        if (myTree != null) DataManager.removeDataProvider(myTree);
        myTree = null;
        component = null;
    }

    @Override
    public String toString() {
        return getTitle() + " " + Arrays.toString(new Object[]{getId()});
    }
}
