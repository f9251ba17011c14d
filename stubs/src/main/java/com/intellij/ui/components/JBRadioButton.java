// Stand-in for the IntelliJ Platform's JBRadioButton: a plain JRadioButton.
package com.intellij.ui.components;

import javax.swing.JRadioButton;

public class JBRadioButton extends JRadioButton {
    public JBRadioButton() { super(); }

    public JBRadioButton(String text) { super(text); }

    public JBRadioButton(String text, boolean selected) { super(text, selected); }
}
