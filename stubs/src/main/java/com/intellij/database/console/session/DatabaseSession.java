// Stand-in for the IntelliJ Platform's DatabaseSession: a JDBC connection to a data source, opened when first used.
package com.intellij.database.console.session;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.util.DataSourceUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Connection;
import java.sql.SQLException;

public final class DatabaseSession {
    private final @Nullable LocalDataSource dataSource;
    private final @NotNull String title;
    private Connection connection;

    DatabaseSession(@Nullable LocalDataSource dataSource, @NotNull String title) {
        this.dataSource = dataSource;
        this.title = title;
    }

    public @Nullable LocalDataSource getDataSource() {
        return dataSource;
    }

    public @NotNull String getTitle() {
        return title;
    }

    public synchronized @NotNull Connection getConnection() throws SQLException {
        if (dataSource == null) throw new SQLException("The session '" + title + "' has no data source");
        if (connection == null || connection.isClosed()) connection = DataSourceUtil.connect(dataSource);
        return connection;
    }

    public synchronized void close() {
        try {
            if (connection != null) connection.close();
        }
        catch (SQLException ignored) {
            // the connection is gone either way
        }
        connection = null;
    }
}
