// Stand-in for the IntelliJ Platform's DatabaseDriverValidator: fetches missing driver files, which fails here as with no connection.
package com.intellij.database.dataSource.validation;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DatabaseDriverValidator {
    private static final Logger LOG = Logger.getInstance(DatabaseDriverValidator.class);

    private DatabaseDriverValidator() {
    }

    /** Downloads the files of a data source's driver. */
    public interface DownloaderTask {
        void run(@NotNull ProgressIndicator indicator);
    }

    /**
     * A task that finds the driver's files on the class path, or else fails as a download with no network connection
     * would; {@code onSuccess} runs when the driver is there.
     */
    public static @NotNull DownloaderTask createDownloaderTask(@NotNull LocalDataSource dataSource, @Nullable Runnable onSuccess) {
        return indicator -> {
            String driverClass = dataSource.getDriverClass();
            try {
                if (driverClass == null) throw new ClassNotFoundException("no driver class");
                Class.forName(driverClass, false, DatabaseDriverValidator.class.getClassLoader());
                if (onSuccess != null) onSuccess.run();
            }
            catch (ClassNotFoundException e) {
                LOG.warn("Cannot download the files of driver " + driverClass + ": no network connection");
            }
        };
    }
}
