// Stand-in for the IntelliJ Platform's DbPsiFacade: a project's data sources as PSI elements.
package com.intellij.database.psi;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class DbPsiFacade {
    public static @NotNull DbPsiFacade getInstance(@NotNull Project project) {
        return project.getService(DbPsiFacadeImpl.class);
    }

    public abstract @NotNull Project getProject();

    public abstract @NotNull List<DbDataSource> getDataSources();

    public abstract @Nullable DbDataSource findDataSource(@Nullable String uniqueId);
}
