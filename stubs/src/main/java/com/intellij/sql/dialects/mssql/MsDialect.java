// Stand-in for the IntelliJ Platform's MsDialect: the SQL Server dialect of SQL.
package com.intellij.sql.dialects.mssql;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public class MsDialect extends Language {
    protected MsDialect(@NotNull String id) {
        super(id);
    }
}
