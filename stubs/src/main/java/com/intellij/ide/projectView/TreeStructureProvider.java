// Stand-in for the IntelliJ Platform's TreeStructureProvider: changes the children a project view node shows.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface TreeStructureProvider {
    ExtensionPointName<TreeStructureProvider> EP = ExtensionPointName.create("com.intellij.treeStructureProvider");

    @NotNull Collection<AbstractTreeNode<?>> modify(@NotNull AbstractTreeNode<?> parent,
                                                   @NotNull Collection<AbstractTreeNode<?>> children, ViewSettings settings);
}
