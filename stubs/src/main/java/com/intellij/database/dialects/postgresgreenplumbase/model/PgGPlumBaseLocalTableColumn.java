// Stand-in for the IntelliJ Platform's PgGPlumBaseLocalTableColumn: a PostgreSQL table column.
package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.model.DasColumn;
import org.jetbrains.annotations.Nullable;

public interface PgGPlumBaseLocalTableColumn extends DasColumn {
    /** The sequence the column's default takes its values from (its default text), or null. */
    @Nullable String getSequenceRef();
}
