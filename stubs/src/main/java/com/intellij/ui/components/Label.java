// Stand-in for the IntelliJ Platform's components.Label: a JBLabel.
package com.intellij.ui.components;

public class Label extends JBLabel {
    public Label(String text) { super(text); }

    public Label(String text, boolean bold) {
        super(text);
        if (bold) setFont(getFont().deriveFont(java.awt.Font.BOLD));
    }
}
