// Stand-in for the IntelliJ Platform's LocalDataSourceManager: adds and removes a project's local data sources.
package com.intellij.database.dataSource;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class LocalDataSourceManager {
    private final Project project;

    public LocalDataSourceManager(@NotNull Project project) {
        this.project = project;
    }

    public static @NotNull LocalDataSourceManager getInstance(@NotNull Project project) {
        return project.getService(LocalDataSourceManager.class);
    }

    public void addDataSource(@NotNull LocalDataSource dataSource) {
        DataSourceStorage.getProjectStorage(project).addDataSource(dataSource);
    }

    public void removeDataSource(@NotNull LocalDataSource dataSource) {
        DataSourceStorage.getProjectStorage(project).removeDataSource(dataSource);
    }
}
