// Stand-in for the IntelliJ Platform's DbNavigationUtils: opens the data of a table or view.
package com.intellij.database.view;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.dataSource.DataSourceFun;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.AsyncUtil;
import com.intellij.database.util.DasUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;

import java.sql.Connection;
import java.sql.SQLException;

public final class DbNavigationUtils {
    private static final Logger LOG = Logger.getInstance(DbNavigationUtils.class);

    private DbNavigationUtils() {
    }

    /** Navigating to a table or view shows its rows. */
    public static @NotNull Navigatable createToDataOrSourceNavigatable(@NotNull DbElement element) {
        return new Navigatable() {
            @Override
            public void navigate(boolean requestFocus) {
                LocalDataSource local = DataSourceFun.getLocalDataSource(element.getDataSource());
                if (local == null || !canNavigate()) return;
                JdbcConsole console = new JdbcConsole(DatabaseSessionManager.getSession(element.getProject(), local, element.getName()), null);
                AsyncUtil.getPoolExecutor().execute(() -> {
                    try {
                        Connection connection = console.getSession().getConnection();
                        console.execute("select * from " + qualifiedName(connection, element));
                    }
                    catch (SQLException e) {
                        LOG.warn("Cannot read the data of " + element.getName(), e);
                    }
                });
            }

            @Override
            public boolean canNavigate() {
                return element instanceof DasTable;
            }
        };
    }

    /** The object's schema and name, each quoted as the database quotes identifiers. */
    private static String qualifiedName(Connection connection, DasObject object) throws SQLException {
        String quote = connection.getMetaData().getIdentifierQuoteString().trim();
        String schema = DasUtil.getSchema(object);
        String name = quote + object.getName().replace(quote, quote + quote) + quote;
        return schema.isEmpty() ? name : quote + schema.replace(quote, quote + quote) + quote + "." + name;
    }
}
