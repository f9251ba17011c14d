// Stand-in for the IntelliJ Platform's DatabaseDriverManager: the JDBC drivers found on the class path.
package com.intellij.database.dataSource;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import org.jetbrains.annotations.NotNull;

import java.sql.Driver;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

@Service
public final class DatabaseDriverManager {
    /** Driver ids by driver class, for the drivers this stand-in knows by name. */
    private static final Map<String, String> IDS = Map.of(
            "org.postgresql.Driver", "postgresql",
            "org.mariadb.jdbc.Driver", "mariadb");

    private final List<DatabaseDriver> drivers = new ArrayList<>();

    public DatabaseDriverManager() {
        for (ServiceLoader.Provider<Driver> provider : ServiceLoader.load(Driver.class, DatabaseDriverManager.class.getClassLoader())
                .stream().toList()) {
            String driverClass = provider.type().getName();
            drivers.add(new DatabaseDriverImpl(IDS.getOrDefault(driverClass, driverClass), driverClass));
        }
    }

    public static @NotNull DatabaseDriverManager getInstance() {
        return ApplicationManager.getApplication().getService(DatabaseDriverManager.class);
    }

    public @NotNull List<DatabaseDriver> getDrivers() {
        return List.copyOf(drivers);
    }
}
