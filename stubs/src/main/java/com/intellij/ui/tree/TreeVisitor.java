// Stand-in for the IntelliJ Platform's TreeVisitor: decides, path by path, how a tree walk goes on.
package com.intellij.ui.tree;

import org.jetbrains.annotations.NotNull;

import javax.swing.tree.TreePath;

public interface TreeVisitor {
    enum Action { INTERRUPT, CONTINUE, SKIP_CHILDREN, SKIP_SIBLINGS }

    @NotNull Action visit(@NotNull TreePath path);
}
