// Stand-in for the IntelliJ Platform's OraDialect: the Oracle dialect of SQL.
package com.intellij.sql.dialects.oracle;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public class OraDialect extends Language {
    protected OraDialect(@NotNull String id) {
        super(id);
    }
}
