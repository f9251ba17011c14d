// Stand-in for the IntelliJ Platform's DatabaseSessionManager: a project's sessions, one per data source and title.
package com.intellij.database.console.session;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service(Service.Level.PROJECT)
public final class DatabaseSessionManager implements Disposable {
    private final Map<String, DatabaseSession> sessions = new ConcurrentHashMap<>();

    /** The session of that title on the data source; with no data source, one that cannot connect. */
    public static @NotNull DatabaseSession getSession(@NotNull Project project, @Nullable LocalDataSource dataSource, @NotNull String title) {
        String id = dataSource == null ? "" : dataSource.getUniqueId();
        return project.getService(DatabaseSessionManager.class).sessions
                .computeIfAbsent(id + "\n" + title, k -> new DatabaseSession(dataSource, title));
    }

    @Override
    public void dispose() {
        sessions.values().forEach(DatabaseSession::close);
        sessions.clear();
    }
}
