// Stand-in for the IntelliJ Platform's DataSourceStorage: a project's data sources, kept in .idea/dataSources.properties.
package com.intellij.database.dataSource;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(Service.Level.PROJECT)
public final class DataSourceStorage {
    private static final Logger LOG = Logger.getInstance(DataSourceStorage.class);
    private final @Nullable Path file;
    private final List<LocalDataSource> dataSources = new CopyOnWriteArrayList<>();

    public DataSourceStorage(@NotNull Project project) {
        String base = project.getBasePath();
        // This stub keeps data sources in its own XML properties file, while the IntelliJ Platform
        // keeps a project's data sources in .idea/dataSources.xml.
        file = base == null ? null : Path.of(base, Project.DIRECTORY_STORE_FOLDER, "dataSources.properties");
        load();
    }

    public static @NotNull DataSourceStorage getProjectStorage(@NotNull Project project) {
        return project.getService(DataSourceStorage.class);
    }

    public @NotNull List<LocalDataSource> getDataSources() {
        return List.copyOf(dataSources);
    }

    public void addDataSource(@NotNull LocalDataSource dataSource) {
        if (!dataSources.contains(dataSource)) dataSources.add(dataSource);
        save();
    }

    public void removeDataSource(@NotNull LocalDataSource dataSource) {
        dataSources.remove(dataSource);
        save();
    }

    /** Keeps the data source's changed settings; a data source not yet stored is added. */
    public void updateDataSource(@NotNull LocalDataSource dataSource) {
        addDataSource(dataSource);
    }

    private void load() {
        if (file == null || !Files.isRegularFile(file)) return;
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.loadFromXML(in);
        }
        catch (IOException e) {
            LOG.warn("Cannot read " + file, e);
            return;
        }
        for (int i = 0; properties.getProperty(i + ".id") != null; i++) {
            LocalDataSource ds = new LocalDataSource(properties.getProperty(i + ".name"), properties.getProperty(i + ".id"));
            ds.setUrl(properties.getProperty(i + ".url"));
            ds.setUsername(properties.getProperty(i + ".user"));
            ds.setDriverClass(properties.getProperty(i + ".driver"));
            ds.setPasswordStorage(LocalDataSource.Storage.valueOf(properties.getProperty(i + ".passwordStorage", "SESSION")));
            dataSources.add(ds);
        }
    }

    private void save() {
        if (file == null) return;
        Properties properties = new Properties();
        int i = 0;
        for (LocalDataSource ds : dataSources) {
            properties.setProperty(i + ".id", ds.getUniqueId());
            properties.setProperty(i + ".name", ds.getName());
            if (ds.getUrl() != null) properties.setProperty(i + ".url", ds.getUrl());
            if (ds.getUsername() != null) properties.setProperty(i + ".user", ds.getUsername());
            if (ds.getDriverClass() != null) properties.setProperty(i + ".driver", ds.getDriverClass());
            // Only the storage mode is written, because this stub holds no password at all; the
            // IntelliJ Platform keeps persisted passwords in its password safe.
            properties.setProperty(i + ".passwordStorage", ds.getPasswordStorage().name());
            i++;
        }
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                properties.storeToXML(out, "Data sources");
            }
        }
        catch (IOException e) {
            LOG.warn("Cannot write " + file, e);
        }
    }
}
