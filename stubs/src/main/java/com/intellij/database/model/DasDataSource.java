// Stand-in for the IntelliJ Platform's DasDataSource: the root of a database model.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

public interface DasDataSource extends DasObject {
    @NotNull String getUniqueId();
}
