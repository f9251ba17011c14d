package com.telsaria.ampintellij.ui.ptable;

import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * Renderer for the name column that adds hit tests for star and tree-node icons; by default
 * neither icon is reported as hit.
 */
public interface PNameRenderer extends TableCellRenderer {

    default boolean hitTestStarIcon(int x, int y) {
        return false;
    }

    default boolean hitTestTreeNodeIcon(@NotNull PTableItem item, int x, int y) {
        return false;
    }
}
