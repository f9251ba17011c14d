// Stand-in for the IntelliJ Platform's H2Dialect: the H2 dialect of SQL.
package com.intellij.sql.dialects.h2;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public class H2Dialect extends Language {
    protected H2Dialect(@NotNull String id) {
        super(id);
    }
}
