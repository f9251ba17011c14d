// Stand-in for the IntelliJ Platform's ActionPresentation: how a structure view action shows.
package com.intellij.ide.util.treeView.smartTree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface ActionPresentation {
    @NotNull String getText();

    @Nullable String getDescription();

    @Nullable Icon getIcon();
}
