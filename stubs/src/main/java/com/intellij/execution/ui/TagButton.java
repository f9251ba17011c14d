// Stand-in for the IntelliJ Platform's TagButton: an on/off option of a run configuration editor, shown as a check box.
package com.intellij.execution.ui;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import java.awt.FlowLayout;

public class TagButton extends JPanel {
    private final JCheckBox myCheckBox;

    public TagButton(String text) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The platform's TagButton is a tag-styled button with a close icon, not a check box.
        myCheckBox = new JCheckBox(text);
        add(myCheckBox);
    }

    public boolean isSelected() { return myCheckBox.isSelected(); }

    public void setSelected(boolean selected) { myCheckBox.setSelected(selected); }
}
