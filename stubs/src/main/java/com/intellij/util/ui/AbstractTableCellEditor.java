// Stand-in for the IntelliJ Platform's AbstractTableCellEditor: a table cell editor base with the editing events done.
package com.intellij.util.ui;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

public abstract class AbstractTableCellEditor extends AbstractCellEditor implements TableCellEditor {
}
