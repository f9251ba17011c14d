// Stand-in for the IntelliJ Platform's NewFileActionWithCategory: a "New file" action in a category.
package com.intellij.ide.actions;

import org.jetbrains.annotations.NotNull;

public interface NewFileActionWithCategory {
    @NotNull String getCategory();
}
