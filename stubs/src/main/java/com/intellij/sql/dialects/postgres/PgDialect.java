// Stand-in for the IntelliJ Platform's PgDialect: the PostgreSQL dialect of SQL.
package com.intellij.sql.dialects.postgres;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public class PgDialect extends Language {
    protected PgDialect(@NotNull String id) {
        super(id);
    }
}
