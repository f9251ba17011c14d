// Stand-in for the IntelliJ Platform's SelectInTarget: a view a file can be selected in.
package com.intellij.ide;

import org.jetbrains.annotations.Nullable;

public interface SelectInTarget {
    boolean canSelect(SelectInContext context);

    void selectIn(SelectInContext context, boolean requestFocus);

    default @Nullable String getToolWindowId() {
        return null;
    }

    default @Nullable String getMinorViewId() {
        return null;
    }

    default float getWeight() {
        return 0;
    }
}
