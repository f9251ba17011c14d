// Stand-in for the IntelliJ Platform's TreeBulkExpansionEvent: a whole subtree expanded or collapsed at once.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.TreePath;

public class TreeBulkExpansionEvent extends TreeExpansionEvent {
    public TreeBulkExpansionEvent(JTree source, TreePath path) { super(source, path); }
}
