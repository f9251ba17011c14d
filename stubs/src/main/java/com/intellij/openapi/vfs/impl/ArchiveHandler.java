// Stand-in for the IntelliJ Platform's ArchiveHandler: the entries of one archive on disk, read once, and their bytes.
package com.intellij.openapi.vfs.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public abstract class ArchiveHandler {
    private final Path path;
    private volatile Map<String, EntryInfo> entries;

    protected ArchiveHandler(@NotNull String path) {
        this.path = Path.of(path);
    }

    public final @NotNull Path getPath() {
        return path;
    }

    protected abstract @NotNull Map<String, EntryInfo> createEntriesMap() throws IOException;

    public abstract byte @NotNull [] contentsToByteArray(@NotNull String relativePath) throws IOException;

    public void clearCaches() {
        entries = null;
    }

    protected final @NotNull Map<String, EntryInfo> getEntriesMap() {
        Map<String, EntryInfo> result = entries;
        if (result == null) {
            try {
                result = createEntriesMap();
            } catch (IOException e) {
                result = Collections.emptyMap();
            }
            entries = result;
        }
        return result;
    }

    public @Nullable EntryInfo getEntry(@NotNull String relativePath) {
        return getEntriesMap().get(trim(relativePath));
    }

    public String @NotNull [] list(@NotNull String relativePath) {
        EntryInfo parent = getEntry(relativePath);
        if (parent == null) return new String[0];
        List<String> names = new ArrayList<>();
        for (EntryInfo entry : getEntriesMap().values()) {
            if (entry.parent == parent) names.add(entry.shortName);
        }
        return names.toArray(new String[0]);
    }

    private static String trim(String path) {
        String result = path;
        while (result.startsWith("/")) result = result.substring(1);
        while (result.endsWith("/")) result = result.substring(0, result.length() - 1);
        return result;
    }

    /** Adds an entry and the folders above it; a null factory makes the entry a folder. */
    protected final @Nullable EntryInfo processEntry(@NotNull Map<String, EntryInfo> map, @NotNull String entryName,
                                                     @Nullable BiFunction<? super EntryInfo, ? super String, ? extends EntryInfo> entryFun) {
        String name = trim(entryName.replace('\\', '/'));
        EntryInfo root = map.computeIfAbsent("", k -> new EntryInfo("", true, -1, -1, null));
        if (name.isEmpty()) return root;
        EntryInfo existing = map.get(name);
        if (existing != null) return existing;
        int slash = name.lastIndexOf('/');
        EntryInfo parent = slash < 0 ? root : processEntry(map, name.substring(0, slash), null);
        String shortName = name.substring(slash + 1);
        EntryInfo entry = entryFun == null ? new EntryInfo(shortName, true, -1, -1, parent) : entryFun.apply(parent, shortName);
        map.put(name, entry);
        return entry;
    }

    public static class EntryInfo {
        public final @NotNull String shortName;
        public final boolean isDirectory;
        public final long length;
        public final long timestamp;
        public final @Nullable EntryInfo parent;

        public EntryInfo(@NotNull String shortName, boolean isDirectory, long length, long timestamp, @Nullable EntryInfo parent) {
            this.shortName = shortName;
            this.isDirectory = isDirectory;
            this.length = length;
            this.timestamp = timestamp;
            this.parent = parent;
        }
    }
}
