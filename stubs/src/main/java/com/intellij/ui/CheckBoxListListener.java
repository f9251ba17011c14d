// Stand-in for the IntelliJ Platform's CheckBoxListListener: told when a check box of a CheckBoxList changes.
package com.intellij.ui;

public interface CheckBoxListListener {
    void checkBoxSelectionChanged(int index, boolean value);
}
