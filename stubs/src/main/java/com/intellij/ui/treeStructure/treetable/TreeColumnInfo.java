// Stand-in for the IntelliJ Platform's TreeColumnInfo: the tree column of a tree table (its cells are the nodes).
package com.intellij.ui.treeStructure.treetable;

import com.intellij.util.ui.ColumnInfo;

public class TreeColumnInfo extends ColumnInfo<Object, Object> {
    public TreeColumnInfo(String name) { super(name); }

    @Override public Object valueOf(Object node) { return node; }

    /**
     * This stub gives this class, where the platform gives TreeTableModel.class.
     */
    @Override public Class<?> getColumnClass() { return TreeColumnInfo.class; }
}
