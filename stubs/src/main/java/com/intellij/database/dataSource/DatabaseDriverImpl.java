// Stand-in for the IntelliJ Platform's DatabaseDriverImpl: a driver, its class and the jar files that hold it.
package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


public class DatabaseDriverImpl implements DatabaseDriver {
    private final @NotNull String id;
    private final @Nullable String driverClass;

    public DatabaseDriverImpl(@NotNull String id, @Nullable String driverClass) {
        this.id = id;
        this.driverClass = driverClass;
    }

    @Override
    public @NotNull String getId() {
        return id;
    }

    @Override
    public @Nullable String getDriverClass() {
        return driverClass;
    }

    @Override
    public @NotNull LocalDataSource createDataSource(@Nullable String name) {
        LocalDataSource dataSource = new LocalDataSource(name, null);
        dataSource.setDriverClass(driverClass);
        return dataSource;
    }
}
