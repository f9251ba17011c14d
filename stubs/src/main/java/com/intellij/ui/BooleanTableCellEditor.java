// Stand-in for the IntelliJ Platform's BooleanTableCellEditor: a check box editing a Boolean cell.
package com.intellij.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class BooleanTableCellEditor extends DefaultCellEditor {
    public BooleanTableCellEditor() { this(false); }

    /**
     * Ignores isRadio; the platform uses a radio button then.
     */
    public BooleanTableCellEditor(boolean isRadio) {
        super(new JCheckBox());
        ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
    }
}
