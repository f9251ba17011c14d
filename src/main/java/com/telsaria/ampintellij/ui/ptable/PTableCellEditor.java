package com.telsaria.ampintellij.ui.ptable;

import com.intellij.util.ui.AbstractTableCellEditor;

import javax.swing.JComponent;

/**
 * Base class for property-table cell editors. It adds a focus target (none by default), a
 * boolean-editor flag (false) and an activate hook that does nothing unless overridden.
 */
public abstract class PTableCellEditor extends AbstractTableCellEditor {

    public JComponent getPreferredFocusComponent() {
        return null;
    }

    public boolean isBooleanEditor() {
        return false;
    }

    public void activate() {
        // do nothing
    }
}
