// Stand-in for the IntelliJ Platform's MysqlDialectBase: the base of the MySQL dialects of SQL.
package com.intellij.sql.dialects.mysql;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public abstract class MysqlDialectBase extends Language {
    protected MysqlDialectBase(@NotNull String id) {
        super(id);
    }
}
