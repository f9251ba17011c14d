// Stand-in for the IntelliJ Platform's RestoreSelectionListener: keeps a selection when the selected node goes away.
package com.intellij.ui.tree;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class RestoreSelectionListener implements TreeSelectionListener {
    @Override
    public void valueChanged(TreeSelectionEvent event) {
        if (event.getNewLeadSelectionPath() != null || !(event.getSource() instanceof JTree tree)) return;
        TreePath old = event.getOldLeadSelectionPath();
        TreePath parent = old == null ? null : old.getParentPath();
        if (parent != null && tree.getRowForPath(parent) >= 0) tree.setSelectionPath(parent);
    }
}
