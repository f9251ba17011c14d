// Stand-in for the IntelliJ Platform's ItemPresentation: text, location and icon of an item in lists and trees.
package com.intellij.navigation;

import javax.swing.Icon;

public interface ItemPresentation {
    String getPresentableText();

    default String getLocationString() {
        return null;
    }

    Icon getIcon(boolean unused);
}
