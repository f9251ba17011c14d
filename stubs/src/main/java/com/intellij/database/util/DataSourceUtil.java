// Stand-in for the IntelliJ Platform's DataSourceUtil: connects to a data source and reads its model.
package com.intellij.database.util;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.Dbms;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.JdbcModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

public final class DataSourceUtil {
    private DataSourceUtil() {
    }

    /** Connects to the data source's URL and reads its model from the connection's metadata. */
    public static @NotNull SyncFuture<Void> performManualSyncTask(@NotNull LoaderContext context) {
        SyncFuture<Void> future = new SyncFuture<>();
        AsyncUtil.getPoolExecutor().execute(() -> {
            LocalDataSource dataSource = context.getDataSource();
            try (Connection connection = connect(dataSource)) {
                dataSource.setModel(JdbcModel.load(dataSource, connection),
                                    Dbms.fromProductName(connection.getMetaData().getDatabaseProductName()));
                future.complete(null);
            }
            catch (Throwable e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /** Opens a JDBC connection to what the data source's URL names, as its user with the password kept for it. */
    public static @NotNull Connection connect(@NotNull LocalDataSource dataSource) throws SQLException {
        OneTimeString password = DatabaseCredentials.getInstance().loadPassword(dataSource);
        return connect(dataSource, password == null ? null : password.toString());
    }

    public static @NotNull Connection connect(@NotNull LocalDataSource dataSource, @Nullable String password) throws SQLException {
        String url = dataSource.getUrl();
        if (url == null || url.isBlank()) throw new SQLException("The data source '" + dataSource.getName() + "' has no URL");
        Properties info = new Properties();
        if (dataSource.getUsername() != null) info.setProperty("user", dataSource.getUsername());
        if (password != null) info.setProperty("password", password);
        for (Driver driver : ServiceLoader.load(Driver.class, DataSourceUtil.class.getClassLoader())) {
            String driverClass = dataSource.getDriverClass();
            if ((driverClass == null || driverClass.equals(driver.getClass().getName())) && driver.acceptsURL(url)) {
                return driver.connect(url, info);
            }
        }
        return DriverManager.getConnection(url, info);
    }

    /** The outcome of a synchronization. */
    public static final class SyncFuture<T> extends CompletableFuture<T> {
        /** Runs the action on the executor once the synchronization has ended. */
        public @NotNull CompletableFuture<T> whenComplete(@NotNull Executor executor, @NotNull BiConsumer<? super T, ? super Throwable> action) {
            return whenCompleteAsync(action, executor);
        }
    }
}
