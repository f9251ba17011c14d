// Stand-in for the IntelliJ Platform's components.CheckBox: a JBCheckBox.
package com.intellij.ui.components;

public class CheckBox extends JBCheckBox {
    public CheckBox(String label) { super(label); }

    public CheckBox(String label, boolean selected) { super(label, selected); }
}
