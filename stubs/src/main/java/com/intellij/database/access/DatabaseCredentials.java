// Stand-in for the IntelliJ Platform's DatabaseCredentials: the passwords of data sources.
package com.intellij.database.access;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service
public final class DatabaseCredentials {
    /**
     * Kept only in memory here, so the passwords are lost on restart; the platform stores data
     * source passwords in the IDE's password store.
     */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();

    public static @NotNull DatabaseCredentials getInstance() {
        return ApplicationManager.getApplication().getService(DatabaseCredentials.class);
    }

    public @Nullable OneTimeString loadPassword(@NotNull LocalDataSource dataSource) {
        String password = passwords.get(dataSource.getUniqueId());
        return password == null ? null : new OneTimeString(password);
    }

    /** Keeps the password given for the data source; null forgets it. */
    public void storePassword(@NotNull LocalDataSource dataSource, @Nullable String password) {
        if (password == null) passwords.remove(dataSource.getUniqueId());
        else passwords.put(dataSource.getUniqueId(), password);
    }
}
