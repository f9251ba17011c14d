// Stand-in for the IntelliJ Platform's LoaderContext: which data source a synchronization reads.
package com.intellij.database.util;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public final class LoaderContext {
    private final @NotNull Project project;
    private final @NotNull LocalDataSource dataSource;

    private LoaderContext(@NotNull Project project, @NotNull LocalDataSource dataSource) {
        this.project = project;
        this.dataSource = dataSource;
    }

    /** A synchronization of the whole data source. */
    public static @NotNull LoaderContext selectGeneralTask(@NotNull Project project, @NotNull LocalDataSource dataSource) {
        return new LoaderContext(project, dataSource);
    }

    public @NotNull Project getProject() {
        return project;
    }

    public @NotNull LocalDataSource getDataSource() {
        return dataSource;
    }
}
