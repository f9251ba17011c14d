// Stand-in for the IntelliJ Platform's DbUtil: a project's data sources as PSI elements.
package com.intellij.database.util;

import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class DbUtil {
    private DbUtil() {
    }

    public static @NotNull List<DbDataSource> getDataSources(@NotNull Project project) {
        return DbPsiFacade.getInstance(project).getDataSources();
    }
}
