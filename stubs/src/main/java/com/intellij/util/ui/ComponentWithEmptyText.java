// Stand-in for the IntelliJ Platform's ComponentWithEmptyText: a component that shows a text while empty.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

public interface ComponentWithEmptyText {
    @NotNull StatusText getEmptyText();
}
