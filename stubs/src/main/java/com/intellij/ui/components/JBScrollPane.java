// Stand-in for the IntelliJ Platform's JBScrollPane: a plain JScrollPane.
package com.intellij.ui.components;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import java.awt.Component;

public class JBScrollPane extends JScrollPane {
    private JComponent myStatusComponent;

    public JBScrollPane() { super(); }

    public JBScrollPane(Component view) { super(view); }

    public JBScrollPane(int vsbPolicy, int hsbPolicy) { super(vsbPolicy, hsbPolicy); }

    public JBScrollPane(Component view, int vsbPolicy, int hsbPolicy) { super(view, vsbPolicy, hsbPolicy); }

    public JComponent getStatusComponent() { return myStatusComponent; }

    /** A component shown in the lower right corner of the pane. */
    public void setStatusComponent(JComponent statusComponent) {
        myStatusComponent = statusComponent;
        setCorner(LOWER_RIGHT_CORNER, statusComponent);
        revalidate();
    }
}
