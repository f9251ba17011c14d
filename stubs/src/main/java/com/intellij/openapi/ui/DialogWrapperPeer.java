// Stand-in for the IntelliJ Platform's DialogWrapperPeer: the JDialog behind a DialogWrapper.
package com.intellij.openapi.ui;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import java.awt.Container;
import java.awt.Window;

/**
 * A concrete class over one JDialog here, while the platform's DialogWrapperPeer is abstract.
 */
public class DialogWrapperPeer {
    private final JDialog dialog;
    private final JRootPane rootPane;

    DialogWrapperPeer(JDialog dialog) {
        this.dialog = dialog;
        this.rootPane = dialog != null ? dialog.getRootPane() : new JRootPane();
    }

    public Window getWindow() { return dialog; }

    public JDialog getDialog() { return dialog; }

    public JRootPane getRootPane() { return rootPane; }

    public Container getContentPane() { return rootPane.getContentPane(); }

    public void setTitle(String title) { if (dialog != null) dialog.setTitle(title); }

    public boolean isShowing() { return dialog != null && dialog.isShowing(); }
}
