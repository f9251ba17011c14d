// Stand-in for the IntelliJ Platform's TreeBulkExpansionListener: a TreeExpansionListener also told of bulk expansions.
package com.intellij.ui.treeStructure;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

public interface TreeBulkExpansionListener extends TreeExpansionListener {
    @Override
    default void treeExpanded(TreeExpansionEvent event) { }

    @Override
    default void treeCollapsed(TreeExpansionEvent event) { }

    default void treeBulkExpansionStarted(TreeBulkExpansionEvent event) { }

    default void treeBulkExpansionEnded(TreeBulkExpansionEvent event) { }

    default void treeBulkCollapseStarted(TreeBulkExpansionEvent event) { }

    default void treeBulkCollapseEnded(TreeBulkExpansionEvent event) { }
}
