// Stand-in for the IntelliJ Platform's DefaultTreeExpander: expands or collapses every row of a Swing tree.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTree;
import java.util.function.Supplier;

public class DefaultTreeExpander implements TreeExpander {
    private final Supplier<? extends JTree> tree;

    public DefaultTreeExpander(@NotNull JTree tree) {
        this(() -> tree);
    }

    public DefaultTreeExpander(@NotNull Supplier<? extends JTree> tree) {
        this.tree = tree;
    }

    @Override
    public void expandAll() {
        JTree t = tree.get();
        for (int row = 0; row < t.getRowCount(); row++) t.expandRow(row);
    }

    @Override
    public boolean canExpand() {
        return tree.get().isShowing();
    }

    @Override
    public void collapseAll() {
        JTree t = tree.get();
        for (int row = t.getRowCount() - 1; row >= (t.isRootVisible() ? 1 : 0); row--) t.collapseRow(row);
    }

    @Override
    public boolean canCollapse() {
        return tree.get().isShowing();
    }
}
