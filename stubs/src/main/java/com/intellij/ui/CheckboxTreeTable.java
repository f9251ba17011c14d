// Stand-in for the IntelliJ Platform's CheckboxTreeTable: a table whose first column is a check box tree and whose other columns come from ColumnInfos.
package com.intellij.ui;

import com.intellij.ui.table.JBTable;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.ui.treeStructure.treetable.ListTreeTableModelOnColumns;
import com.intellij.util.ui.ColumnInfo;
import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CheckboxTreeTable extends JBTable {
    private final ListTreeTableModelOnColumns myModel;
    private final Tree myTree;
    private final CheckboxTree.CheckboxTreeCellRenderer myRenderer;
    private final List<CheckboxTreeListener> myListeners = new CopyOnWriteArrayList<>();

    public CheckboxTreeTable(CheckedTreeNode root, CheckboxTree.CheckboxTreeCellRenderer renderer, ColumnInfo[] columns) {
        myModel = new ListTreeTableModelOnColumns(root, columns);
        myRenderer = renderer;
        myTree = new Tree(myModel);
        myTree.setRootVisible(false);
        myTree.setShowsRootHandles(true);
        myTree.setCellRenderer(renderer);
        setModel(new RowsModel());
        myTree.addTreeExpansionListener(new TreeExpansionListener() {
            @Override public void treeExpanded(TreeExpansionEvent event) { refresh(); }

            @Override public void treeCollapsed(TreeExpansionEvent event) { refresh(); }
        });
        myModel.addTreeModelListener(new TreeModelListener() {
            @Override public void treeNodesChanged(TreeModelEvent e) { refresh(); }

            @Override public void treeNodesInserted(TreeModelEvent e) { refresh(); }

            @Override public void treeNodesRemoved(TreeModelEvent e) { refresh(); }

            @Override public void treeStructureChanged(TreeModelEvent e) { refresh(); }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                if (row < 0 || columnAtPoint(e.getPoint()) != 0) return;
                TreePath path = myTree.getPathForRow(row);
                if (path == null) return;
                // This stub extends a plain table, not the platform's tree table view, so it works
                // out the tree's geometry by hand. Each level below the root's children gets 20
                // pixels of indent, followed by a 16-pixel expand handle. For a node whose path
                // has 3 components, indent is 20: a press at x below 36 expands or collapses the
                // node, and a press from 36 up to 36 plus the check box width toggles the check.
                int indent = (path.getPathCount() - 2) * 20;
                int x = e.getX() - getCellRect(row, 0, true).x;
                if (x < indent + 16) {
                    if (myTree.isExpanded(path)) myTree.collapsePath(path);
                    else myTree.expandPath(path);
                } else if (x < indent + 16 + myRenderer.getCheckbox().getPreferredSize().width
                        && path.getLastPathComponent() instanceof CheckedTreeNode node && node.isEnabled()) {
                    // Unlike the platform class, which applies the default check policy, this stub
                    // spreads a change only downward. Parents are never checked or unchecked with
                    // their children, and listeners get only nodeStateChanged: never
                    // beforeNodeStateChanged or mouseDoubleClicked.
                    setChecked(node, !node.isChecked());
                    repaint();
                }
            }
        });
    }

    /** Checks or unchecks a node and, with it, its enabled children; the listeners hear of each node changed. */
    private void setChecked(CheckedTreeNode node, boolean checked) {
        boolean change = node.isChecked() != checked;
        node.setChecked(checked);
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChildAt(i) instanceof CheckedTreeNode child && child.isEnabled()) setChecked(child, checked);
        }
        if (change) for (CheckboxTreeListener l : myListeners) l.nodeStateChanged(node);
    }

    private void refresh() {
        ((AbstractTableModel) getModel()).fireTableDataChanged();
    }

    public @NotNull JTree getTree() { return myTree; }

    public @NotNull ListTreeTableModelOnColumns getTableModel() { return myModel; }

    public void addCheckboxTreeListener(@NotNull CheckboxTreeListener listener) { myListeners.add(listener); }

    public Object getRowElement(int row) {
        TreePath path = myTree.getPathForRow(row);
        return path == null ? null : path.getLastPathComponent();
    }

    @Override
    @SuppressWarnings("unchecked")
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (column != 0) {
            Object node = getRowElement(row);
            TableCellRenderer renderer = node == null ? null : myModel.getColumns()[column].getRenderer(node);
            return renderer != null ? renderer : super.getCellRenderer(row, column);
        }
        return (table, value, selected, focus, r, c) -> {
            TreePath path = myTree.getPathForRow(r);
            Component cell = myRenderer.getTreeCellRendererComponent(myTree, value, selected, myTree.isExpanded(path),
                    myModel.isLeaf(value), r, focus);
            javax.swing.JPanel holder = new javax.swing.JPanel(new java.awt.BorderLayout());
            holder.setBackground(selected ? table.getSelectionBackground() : table.getBackground());
            int depth = path == null ? 0 : path.getPathCount() - 2;
            holder.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, depth * 20, 0, 0));
            javax.swing.JLabel handle = new javax.swing.JLabel(myModel.isLeaf(value) ? null
                    : com.intellij.util.ui.UIUtil.getTreeNodeIcon(myTree.isExpanded(path), selected, focus));
            handle.setPreferredSize(new java.awt.Dimension(16, 16));
            holder.add(handle, java.awt.BorderLayout.WEST);
            holder.add(cell, java.awt.BorderLayout.CENTER);
            return holder;
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public TableCellEditor getCellEditor(int row, int column) {
        Object node = getRowElement(row);
        TableCellEditor editor = node == null ? null : myModel.getColumns()[column].getEditor(node);
        return editor != null ? editor : super.getCellEditor(row, column);
    }

    private final class RowsModel extends AbstractTableModel {
        @Override public int getRowCount() { return myTree.getRowCount(); }

        @Override public int getColumnCount() { return myModel.getColumnCount(); }

        @Override public String getColumnName(int column) { return myModel.getColumnName(column); }

        @Override public Object getValueAt(int row, int column) {
            Object node = getRowElement(row);
            return node == null ? null : column == 0 ? node : myModel.getValueAt(node, column);
        }

        @Override public boolean isCellEditable(int row, int column) {
            Object node = getRowElement(row);
            return column != 0 && node != null && myModel.isCellEditable(node, column);
        }

        @Override public void setValueAt(Object value, int row, int column) {
            Object node = getRowElement(row);
            if (node != null) myModel.setValueAt(value, node, column);
        }
    }

}
