// Stand-in for the IntelliJ Platform's DataSourceFun: helpers over data sources.
package com.intellij.database.dataSource;

import com.intellij.database.psi.DbDataSource;
import org.jetbrains.annotations.Nullable;

public final class DataSourceFun {
    private DataSourceFun() {
    }

    /** The local data source itself, or the one behind a data source element. */
    public static @Nullable LocalDataSource getLocalDataSource(@Nullable Object dataSource) {
        if (dataSource instanceof DbDataSource) dataSource = ((DbDataSource) dataSource).getDelegate();
        return dataSource instanceof LocalDataSource ? (LocalDataSource) dataSource : null;
    }
}
