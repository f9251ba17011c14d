// Stand-in for the IntelliJ Platform's CheckboxTreeListener: told when a node of a check box tree is (un)checked.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

public interface CheckboxTreeListener {
    default void mouseDoubleClicked(@NotNull CheckedTreeNode node) { }

    default void nodeStateChanged(@NotNull CheckedTreeNode node) { }

    default void beforeNodeStateChanged(@NotNull CheckedTreeNode node) { }
}
