// Stand-in for the IntelliJ Platform's Db2DialectBase: the base of the Db2 dialects of SQL.
package com.intellij.sql.dialects.db2;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public abstract class Db2DialectBase extends Language {
    protected Db2DialectBase(@NotNull String id) {
        super(id);
    }
}
