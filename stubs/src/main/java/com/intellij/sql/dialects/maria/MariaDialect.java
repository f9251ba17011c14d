// Stand-in for the IntelliJ Platform's MariaDialect: the MariaDB dialect of SQL.
package com.intellij.sql.dialects.maria;

import com.intellij.sql.dialects.mysql.MysqlDialectBase;
import org.jetbrains.annotations.NotNull;

public class MariaDialect extends MysqlDialectBase {
    protected MariaDialect(@NotNull String id) {
        super(id);
    }
}
