// Stand-in for the IntelliJ Platform's TreePopupImpl: a Swing tree of a TreePopupStep's structure; choosing a selectable node ends the popup.
package com.intellij.ui.popup.tree;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.TreePopup;
import com.intellij.openapi.ui.popup.TreePopupStep;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.popup.AbstractPopup;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

@SuppressWarnings({"rawtypes", "unchecked"})
public class TreePopupImpl extends AbstractPopup implements TreePopup {
    private final TreePopupStep myStep;
    private final JTree myTree;

    public TreePopupImpl(@NotNull TreePopupStep<?> step) {
        myStep = step;
        AbstractTreeStructure structure = step.getStructure();
        DefaultMutableTreeNode root = nodeOf(structure, structure.getRootElement());
        myTree = new JTree(root);
        myTree.setRootVisible(step.isRootVisible());
        myTree.setShowsRootHandles(true);
        for (int row = 0; row < myTree.getRowCount(); row++) myTree.expandRow(row);
        myTree.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focus) {
                Object element = ((DefaultMutableTreeNode) value).getUserObject();
                return super.getTreeCellRendererComponent(tree, myStep.getTextFor(element), selected, expanded, leaf, row, focus);
            }
        });
        myTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) choose();
            }
        });
        myTree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) choose();
            }
        });
        init(new JBScrollPane(myTree), myTree, step.getTitle());
    }

    private static DefaultMutableTreeNode nodeOf(AbstractTreeStructure structure, Object element) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(element);
        for (Object child : structure.getChildElements(element)) node.add(nodeOf(structure, child));
        return node;
    }

    private void choose() {
        TreePath path = myTree.getSelectionPath();
        if (path == null) return;
        Object element = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        if (!myStep.isSelectable(element, element)) return;
        PopupStep<?> next = myStep.onChosen(element, true);
        // A step that returns a further step leaves this popup open here and shows nothing; the
        // platform opens that step as a new popup.
        if (next != PopupStep.FINAL_CHOICE) return;
        closeOk(null);
        Runnable finalRunnable = myStep.getFinalRunnable();
        if (finalRunnable != null) finalRunnable.run();
    }

    public @NotNull JTree getTree() { return myTree; }
}
