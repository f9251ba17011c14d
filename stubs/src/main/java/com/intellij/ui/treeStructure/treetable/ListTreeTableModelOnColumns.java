// Stand-in for the IntelliJ Platform's ListTreeTableModelOnColumns: a tree model whose nodes have values per ColumnInfo column.
package com.intellij.ui.treeStructure.treetable;

import com.intellij.util.ui.ColumnInfo;
import org.jetbrains.annotations.NotNull;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ListTreeTableModelOnColumns extends DefaultTreeModel {
    private ColumnInfo[] myColumns;

    public ListTreeTableModelOnColumns(TreeNode root, ColumnInfo[] columns) {
        super(root);
        myColumns = columns;
    }

    public ColumnInfo[] getColumns() { return myColumns; }

    public void setColumns(ColumnInfo[] columns) { myColumns = columns; }

    public int getColumnCount() { return myColumns.length; }

    public String getColumnName(int column) { return myColumns[column].getName(); }

    public Class<?> getColumnClass(int column) { return myColumns[column].getColumnClass(); }

    @SuppressWarnings("unchecked")
    public Object getValueAt(Object node, int column) { return myColumns[column].valueOf(node); }

    @SuppressWarnings("unchecked")
    public boolean isCellEditable(Object node, int column) { return myColumns[column].isCellEditable(node); }

    @SuppressWarnings("unchecked")
    public void setValueAt(Object value, Object node, int column) { myColumns[column].setValue(node, value); }

    /** Every node under the root, depth first. */
    public @NotNull List<Object> getItems() {
        List<Object> result = new ArrayList<>();
        // This stub walks only a DefaultMutableTreeNode root and gives an empty list for any other
        // root, while the platform model walks any TreeNode root.
        if (getRoot() instanceof DefaultMutableTreeNode root) {
            for (Enumeration<TreeNode> e = root.preorderEnumeration(); e.hasMoreElements(); ) {
                TreeNode node = e.nextElement();
                if (node != root) result.add(node);
            }
        }
        return result;
    }
}
