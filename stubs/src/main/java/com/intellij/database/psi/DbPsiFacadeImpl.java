// Stand-in for the IntelliJ Platform's DbPsiFacadeImpl: one element per data source of the project's storage.
package com.intellij.database.psi;

import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.LocalDataSourceManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service(Service.Level.PROJECT)
public final class DbPsiFacadeImpl extends DbPsiFacade {
    private final @NotNull Project project;
    private final Map<LocalDataSource, DbDataSourceImpl> elements = new ConcurrentHashMap<>();

    public DbPsiFacadeImpl(@NotNull Project project) {
        this.project = project;
    }

    @Override
    public @NotNull Project getProject() {
        return project;
    }

    @Override
    public @NotNull List<DbDataSource> getDataSources() {
        List<DbDataSource> result = new ArrayList<>();
        List<LocalDataSource> stored = DataSourceStorage.getProjectStorage(project).getDataSources();
        elements.keySet().retainAll(stored);
        for (LocalDataSource dataSource : stored) {
            result.add(elements.computeIfAbsent(dataSource, ds -> createDataSourceWrapperElement(ds, LocalDataSourceManager.getInstance(project))));
        }
        return result;
    }

    @Override
    public @Nullable DbDataSource findDataSource(@Nullable String uniqueId) {
        for (DbDataSource dataSource : getDataSources()) {
            if (dataSource.getUniqueId().equals(uniqueId)) return dataSource;
        }
        return null;
    }

    /** An element for the data source, which need not be stored yet; the manager is the one to store it. */
    public @NotNull DbDataSourceImpl createDataSourceWrapperElement(@NotNull LocalDataSource dataSource, @NotNull LocalDataSourceManager manager) {
        return new DbDataSourceImpl(project, dataSource, manager);
    }
}
