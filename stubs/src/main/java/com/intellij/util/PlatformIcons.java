// Stand-in for the IntelliJ Platform's PlatformIcons.
package com.intellij.util;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

public interface PlatformIcons {
    Icon ADD_ICON = AllIcons.General.Add;
}
