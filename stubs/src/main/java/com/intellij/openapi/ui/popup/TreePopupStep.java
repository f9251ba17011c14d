// Stand-in for the IntelliJ Platform's TreePopupStep: a popup step that offers a tree.
package com.intellij.openapi.ui.popup;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface TreePopupStep<T> extends PopupStep<T> {
    @NotNull AbstractTreeStructure getStructure();

    boolean isRootVisible();

    @NotNull Project getProject();

    boolean isSelectable(Object node, Object userData);

    @NotNull String getTextFor(Object node);
}
