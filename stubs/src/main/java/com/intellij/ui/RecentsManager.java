// Stand-in for the IntelliJ Platform's RecentsManager: per project, the most recent entries typed under a key
// (newest first, at most a few of them).
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class RecentsManager {
    private static final Map<Project, RecentsManager> INSTANCES = new WeakHashMap<>();

    /**
     * Entries are kept in memory only in this stub, whereas the platform's service saves them with
     * the project.
     */
    private final Map<String, LinkedList<String>> myEntries = new HashMap<>();
    private int myRecentsNumberToKeep = 5;

    public static @NotNull RecentsManager getInstance(@NotNull Project project) {
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(project, p -> new RecentsManager());
        }
    }

    public synchronized @Nullable List<String> getRecentEntries(@NotNull String key) {
        LinkedList<String> entries = myEntries.get(key);
        return entries == null ? null : new ArrayList<>(entries);
    }

    public synchronized void registerRecentEntry(@NotNull String key, @NotNull String recentEntry) {
        LinkedList<String> entries = myEntries.computeIfAbsent(key, k -> new LinkedList<>());
        entries.remove(recentEntry);
        entries.addFirst(recentEntry);
        while (entries.size() > myRecentsNumberToKeep) entries.removeLast();
    }

    public void setRecentsNumberToKeep(int number) {
        myRecentsNumberToKeep = number;
    }
}
