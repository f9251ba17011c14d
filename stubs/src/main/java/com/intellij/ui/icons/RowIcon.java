// Stand-in for the IntelliJ Platform's icons.RowIcon: icons painted side by side.
package com.intellij.ui.icons;

import javax.swing.Icon;

public interface RowIcon extends Icon {
    enum Alignment { TOP, CENTER, BOTTOM }

    void setIcon(Icon icon, int index);

    Icon getIcon(int index);

    int getIconCount();
}
