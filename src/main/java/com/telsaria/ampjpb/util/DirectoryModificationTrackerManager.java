/*
 * Static source of ModificationTrackers for directory caches keyed by path.
 */
package com.telsaria.ampjpb.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.util.PsiModificationTracker;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

/**
 * Modification trackers for directories looked up by path: a cached lookup of a directory is dropped when
 * the tracker changes. A directory appears, goes or moves only through a change of the project's files,
 * so the tracker follows the project's PSI modification count.
 */
public final class DirectoryModificationTrackerManager {

    /**
     * Static methods only; no instances.
     */
    private DirectoryModificationTrackerManager() {
    }

    public static @NotNull ModificationTracker getDirectoryTracker(@NotNull Project project, @NotNull Path path) {
        // The path does not select a tracker. Every directory gets the project's
        // PsiModificationTracker, so any PSI change invalidates every cached directory lookup at
        // once.
        return PsiModificationTracker.getInstance(project);
    }
}
