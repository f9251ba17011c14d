// Stand-in for the IntelliJ Platform's DatabaseEditorHelper: console files and the data sources they run on.
package com.intellij.database.editor;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.dataSource.DataSourceFun;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DatabaseEditorHelper {
    /** The unique id of the data source a file runs on. */
    public static final Key<String> DATA_SOURCE_KEY = Key.create("database.dataSource");
    public static final Key<JdbcConsole> CONSOLE_KEY = Key.create("database.console");
    private static final Logger LOG = Logger.getInstance(DatabaseEditorHelper.class);

    private DatabaseEditorHelper() {
    }

    /** Makes the file a console of the data source (its session is named after the file). */
    public static void openConsoleForFile(@NotNull Project project, @NotNull DbDataSource dataSource, @Nullable DasNamespace namespace,
                                          @NotNull VirtualFile file) {
        LocalDataSource local = DataSourceFun.getLocalDataSource(dataSource);
        if (local == null) return;
        JdbcConsoleProvider.attachConsole(project, DatabaseSessionManager.getSession(project, local, SessionsUtil.getSessionTitle(file)), file);
    }

    public static void bind(@NotNull VirtualFile file, @NotNull String dataSourceId) {
        file.putUserData(DATA_SOURCE_KEY, dataSourceId);
    }

    /** A new, empty console file for the data source, in the system's temporary folder. */
    public static @Nullable VirtualFile createConsoleFile(@NotNull DbDataSource dataSource) {
        try {
            Path dir = Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir"), "database-consoles"));
            String prefix = dataSource.getName().replaceAll("[^\\w.-]", "_");
            Path path = Files.createTempFile(dir, prefix.length() < 3 ? prefix + "___" : prefix, ".sql");
            VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path);
            if (file != null) bind(file, dataSource.getUniqueId());
            return file;
        }
        catch (IOException e) {
            LOG.warn("Cannot create a console file", e);
            return null;
        }
    }
}
