// Stand-in for the IntelliJ Platform's HsqlDialect: the HyperSQL dialect of SQL.
package com.intellij.sql.dialects.hsql;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public class HsqlDialect extends Language {
    protected HsqlDialect(@NotNull String id) {
        super(id);
    }
}
