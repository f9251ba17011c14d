// Stand-in for the IntelliJ Platform's DatabaseDriverImpl: a driver, its class and the jar files that hold it.
package com.intellij.database.dataSource;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;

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

    /** Files the user added to the driver: none, the stand-in takes drivers from the class path only. */
    public @NotNull List<SimpleClasspathElement> getAdditionalClasspathElements() {
        return List.of();
    }

    /** The jar that holds the driver class, when the class can be loaded. */
    public @NotNull List<SimpleClasspathElement> getArtifactClasspathElements() {
        if (driverClass == null) return List.of();
        try {
            CodeSource source = Class.forName(driverClass, false, getClass().getClassLoader()).getProtectionDomain().getCodeSource();
            URL location = source == null ? null : source.getLocation();
            if (location == null) return List.of();
            Path jar = Path.of(location.toURI());
            return List.of(new SimpleClasspathElement() {
                @Override
                public @NotNull String getPresentableName() {
                    return jar.getFileName().toString();
                }

                @Override
                public @NotNull List<String> getClassesRootUrls() {
                    return List.of(VfsUtilCore.pathToUrl(jar.toString()));
                }
            });
        }
        catch (ClassNotFoundException | URISyntaxException e) {
            return List.of();
        }
    }

    @Override
    public @NotNull List<SimpleClasspathElement> getClasspathElements() {
        List<SimpleClasspathElement> result = new ArrayList<>(getAdditionalClasspathElements());
        result.addAll(getArtifactClasspathElements());
        return result;
    }
}
