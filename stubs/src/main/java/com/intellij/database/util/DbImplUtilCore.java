// Stand-in for the IntelliJ Platform's DbImplUtilCore: helpers over data sources and their models.
package com.intellij.database.util;

import com.intellij.database.dataSource.DataSourceFun;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class DbImplUtilCore {
    private DbImplUtilCore() {
    }

    /** Every object under the data source, parents before their children. */
    public static @NotNull JBIterable<DasObject> traverseVisibleObjects(@NotNull DasObject dataSource) {
        List<DasObject> result = new ArrayList<>();
        collect(dataSource, result);
        return JBIterable.from(result);
    }

    private static void collect(DasObject parent, List<DasObject> result) {
        for (DasObject child : parent.getDasChildren(null)) {
            result.add(child);
            collect(child, result);
        }
    }

    public static @Nullable LocalDataSource getLocalDataSource(@Nullable Object dataSource) {
        return DataSourceFun.getLocalDataSource(dataSource);
    }
}
