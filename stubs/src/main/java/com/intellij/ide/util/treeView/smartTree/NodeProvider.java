// Stand-in for the IntelliJ Platform's NodeProvider: extra children of a structure view node.
package com.intellij.ide.util.treeView.smartTree;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public interface NodeProvider<T extends TreeElement> extends TreeAction {
    @NotNull Collection<T> provideNodes(@NotNull TreeElement node);
}
