// Stand-in for the IntelliJ Platform's file type manager: the types registered, matched by file name; plain text
// for ".txt", the host's bundled types (Java, Kotlin, YAML, JSON, properties, XML, Terraform, Dockerfile) by extension
// or name, unknown otherwise.
package com.intellij.openapi.fileTypes.impl;

import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeIdentifiableByVirtualFile;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class FileTypeManagerImpl extends FileTypeManager {
    /**
     * Only these exact names count as ignored here, while the platform's ignored list can be
     * edited by the user and is made of patterns such as *.pyc and *~.
     */
    private static final List<String> IGNORED = List.of(".git", ".svn", ".hg", ".DS_Store", "__pycache__", "node_modules");
    private final Map<String, FileType> byName = new ConcurrentHashMap<>();
    private final List<Object[]> matchers = new CopyOnWriteArrayList<>();
    /** The host's own file types: class, static field, extensions. A class that isn't there is skipped. */
    private static final String[][] BUNDLED = {
            {"com.intellij.ide.highlighter.JavaFileType", "INSTANCE", "java"},
            {"org.jetbrains.kotlin.idea.KotlinFileType", "INSTANCE", "kt", "kts"},
            {"org.jetbrains.yaml.YAMLFileType", "YML", "yml", "yaml"},
            {"com.intellij.json.JsonFileType", "INSTANCE", "json"},
            {"com.intellij.lang.properties.PropertiesFileType", "INSTANCE", "properties"},
            {"com.intellij.ide.highlighter.XmlFileType", "INSTANCE", "xml"},
            {"org.intellij.terraform.config.TerraformFileType", "INSTANCE", "tf"},
            {"com.intellij.docker.dockerFile.DockerFileType", "INSTANCE", "dockerfile"},
    };
    private volatile boolean bundledLoaded;
    private boolean loading;

    public FileTypeManagerImpl() {
        registerFileType(PlainTextFileType.INSTANCE, new ExtensionFileNameMatcher("txt"));
        byName.put(UnknownFileType.INSTANCE.getName(), UnknownFileType.INSTANCE);
    }

    /** Registers the bundled file types on first use (their classes may ask this manager while they load); another
     * thread waits until all are registered. */
    private void loadBundled() {
        if (bundledLoaded) return;
        synchronized (this) {
            if (bundledLoaded || loading) return;
            loading = true;
            try {
                registerBundled();
            } finally {
                bundledLoaded = true;
                loading = false;
            }
        }
    }

    private void registerBundled() {
        for (String[] entry : BUNDLED) {
            FileType type;
            try {
                Class<?> cls = Class.forName(entry[0], true, FileTypeManagerImpl.class.getClassLoader());
                type = (FileType) cls.getField(entry[1]).get(null);
            } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
                continue;
            }
            if (type == null || byName.containsKey(type.getName())) continue;
            FileNameMatcher[] extensionMatchers = new FileNameMatcher[entry.length - 2];
            for (int i = 2; i < entry.length; i++) extensionMatchers[i - 2] = new ExtensionFileNameMatcher(entry[i]);
            registerFileType(type, extensionMatchers);
        }
    }

    @Override
    public void registerFileType(@NotNull FileType type, FileNameMatcher @NotNull ... fileNameMatchers) {
        byName.put(type.getName(), type);
        for (FileNameMatcher matcher : fileNameMatchers) matchers.add(new Object[]{matcher, type});
    }

    @Override
    public void associate(@NotNull FileType type, @NotNull FileNameMatcher matcher) {
        loadBundled();
        byName.put(type.getName(), type);
        // The association is neither saved nor announced here, while the platform stores it and
        // sends a file-type change event.
        matchers.add(0, new Object[]{matcher, type});
    }

    @Override
    public FileType @NotNull [] getRegisteredFileTypes() {
        loadBundled();
        return byName.values().toArray(FileType.EMPTY_ARRAY);
    }

    @Override
    public @NotNull FileType getFileTypeByFile(@NotNull VirtualFile file) {
        loadBundled();
        // a file type that asks for the file's type while identifying it gets the type by name
        if (!identifying.get()) {
            identifying.set(true);
            try {
                for (FileType type : byName.values()) {
                    if (type instanceof FileTypeIdentifiableByVirtualFile && ((FileTypeIdentifiableByVirtualFile) type).isMyFileType(file)) {
                        return type;
                    }
                }
            } finally {
                identifying.set(false);
            }
        }
        // Apart from file types that identify their own files, only the name decides here, while
        // the platform can also detect a type from the file's content.
        return getFileTypeByFileName(file.getName());
    }

    private final ThreadLocal<Boolean> identifying = ThreadLocal.withInitial(() -> false);

    @Override
    public @NotNull FileType getFileTypeByFileName(@NotNull String fileName) {
        loadBundled();
        for (Object[] entry : matchers) {
            if (((FileNameMatcher) entry[0]).acceptsCharSequence(fileName)) return (FileType) entry[1];
        }
        return UnknownFileType.INSTANCE;
    }

    @Override
    public @NotNull FileType getFileTypeByExtension(@NotNull String extension) {
        return getFileTypeByFileName("file." + extension);
    }

    @Override
    public @Nullable FileType findFileTypeByName(@NotNull String fileTypeName) {
        loadBundled();
        return byName.get(fileTypeName);
    }

    @Override
    public boolean isFileIgnored(@NotNull VirtualFile file) {
        return IGNORED.contains(file.getName());
    }
}
