// Stand-in for the IntelliJ Platform's DbDataSourceImpl: a local data source as a PSI element.
package com.intellij.database.psi;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.LocalDataSourceManager;
import com.intellij.database.model.DasObject;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbDataSourceImpl extends DbElementImpl implements DbDataSource {
    private final @NotNull Project project;
    private final @NotNull LocalDataSource dataSource;
    private final @NotNull LocalDataSourceManager manager;

    DbDataSourceImpl(@NotNull Project project, @NotNull LocalDataSource dataSource, @NotNull LocalDataSourceManager manager) {
        super(null, dataSource);
        this.project = project;
        this.dataSource = dataSource;
        this.manager = manager;
    }

    @Override
    public @NotNull LocalDataSource getDelegate() {
        return dataSource;
    }

    /** The manager that keeps the data source. */
    public @NotNull LocalDataSourceManager getDataSourceManager() {
        return manager;
    }

    @Override
    public @NotNull String getUniqueId() {
        return dataSource.getUniqueId();
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public @Nullable DasObject getDasParent() {
        return null;
    }

    @Override
    public boolean isValid() {
        return !project.isDisposed();
    }
}
