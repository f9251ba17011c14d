// Stand-in for the IntelliJ Platform's DbDeleteProvider: removes data sources from the project.
package com.intellij.database.actions;

import com.intellij.database.psi.DbDataSourceImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.List;

public final class DbDeleteProvider {
    private final List<DbDataSourceImpl> dataSources;

    private DbDeleteProvider(List<DbDataSourceImpl> dataSources) {
        this.dataSources = dataSources;
    }

    /** A provider that deletes the data sources among the elements, or null when there are none. */
    public static @Nullable DbDeleteProvider getDeleteProvider(@NotNull Collection<?> elements) {
        List<DbDataSourceImpl> dataSources = elements.stream()
                .filter(DbDataSourceImpl.class::isInstance).map(DbDataSourceImpl.class::cast).toList();
        return dataSources.isEmpty() ? null : new DbDeleteProvider(dataSources);
    }

    public void deleteElement(@NotNull DataContext context) {
        for (DbDataSourceImpl dataSource : dataSources) {
            LocalDataSource local = dataSource.getDelegate();
            dataSource.getDataSourceManager().removeDataSource(local);
        }
    }
}
