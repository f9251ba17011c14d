// Stand-in for the IntelliJ Platform's TreeAction: a switchable action of a structure view.
package com.intellij.ide.util.treeView.smartTree;

import org.jetbrains.annotations.NotNull;

public interface TreeAction {
    @NotNull ActionPresentation getPresentation();

    @NotNull String getName();
}
