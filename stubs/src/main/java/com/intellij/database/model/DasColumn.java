// Stand-in for the IntelliJ Platform's DasColumn: a column of a table or view.
package com.intellij.database.model;

import org.jetbrains.annotations.Nullable;

public interface DasColumn extends DasTypedObject {
    @Nullable String getDefault();

    boolean isNotNull();
}
