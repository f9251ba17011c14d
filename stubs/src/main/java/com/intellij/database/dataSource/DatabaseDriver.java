// Stand-in for the IntelliJ Platform's DatabaseDriver: a JDBC driver the data sources can use.
package com.intellij.database.dataSource;

import com.intellij.util.ui.classpath.SimpleClasspathElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface DatabaseDriver {
    @NotNull String getId();

    @Nullable String getDriverClass();

    @NotNull LocalDataSource createDataSource(@Nullable String name);

    @NotNull List<SimpleClasspathElement> getClasspathElements();
}
