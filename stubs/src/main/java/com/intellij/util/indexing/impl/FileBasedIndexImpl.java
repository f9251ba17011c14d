// Stand-in for the IntelliJ Platform's file index: indexes the project's content files on demand (each file once
// per version of its content), by the extensions registered at com.intellij.fileBasedIndex.
package com.intellij.util.indexing.impl;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FileBasedIndexImpl extends FileBasedIndex {
    private record Cached(long stamp, Map<?, ?> data) {
    }

    private final Map<String, Map<String, Cached>> cache = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    private @Nullable <K, V> FileBasedIndexExtension<K, V> extension(@NotNull ID<K, V> id) {
        for (FileBasedIndexExtension<?, ?> extension : FileBasedIndexExtension.EXTENSION_POINT_NAME.getExtensionList()) {
            if (extension.getName().getName().equals(id.getName())) return (FileBasedIndexExtension<K, V>) extension;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K, V> @NotNull Map<K, V> getFileData(@NotNull ID<K, V> id, @NotNull VirtualFile file, @NotNull Project project) {
        FileBasedIndexExtension<K, V> extension = extension(id);
        if (extension == null || file.isDirectory() || !file.isValid() || !extension.getInputFilter().acceptInput(file)) {
            return Collections.emptyMap();
        }
        Map<String, Cached> perFile = cache.computeIfAbsent(id.getName(), k -> new ConcurrentHashMap<>());
        long stamp = file.getModificationStamp();
        Cached cached = perFile.get(file.getUrl());
        if (cached != null && cached.stamp == stamp) return (Map<K, V>) cached.data;
        Map<K, V> data;
        try {
            data = ReadAction.compute(() -> extension.getIndexer().map(new Content(file, project)));
        } catch (RuntimeException e) {
            data = Collections.emptyMap();
        }
        perFile.put(file.getUrl(), new Cached(stamp, data));
        return data;
    }

    /** The content files (not excluded, not folders) of the scope's project, or of every open project. */
    private List<Object[]> files(@NotNull GlobalSearchScope scope) {
        List<Object[]> result = new ArrayList<>();
        Project scoped = scope.getProject();
        List<Project> projects = scoped != null ? List.of(scoped) : List.of(ProjectManager.getInstance().getOpenProjects());
        for (Project project : projects) {
            ProjectFileIndex index = ProjectFileIndex.getInstance(project);
            Set<VirtualFile> seen = new LinkedHashSet<>();
            for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
                VfsUtilCore.iterateChildrenRecursively(root, f -> !index.isExcluded(f), f -> {
                    if (!f.isDirectory() && seen.add(f) && scope.contains(f)) result.add(new Object[]{project, f});
                    return true;
                });
            }
        }
        return result;
    }

    @Override
    public <K, V> @NotNull Collection<VirtualFile> getContainingFiles(@NotNull ID<K, V> indexId, @NotNull K dataKey,
                                                                      @NotNull GlobalSearchScope filter) {
        List<VirtualFile> result = new ArrayList<>();
        for (Object[] entry : files(filter)) {
            VirtualFile file = (VirtualFile) entry[1];
            if (getFileData(indexId, file, (Project) entry[0]).containsKey(dataKey)) result.add(file);
        }
        return result;
    }

    @Override
    public <K, V> @NotNull List<V> getValues(@NotNull ID<K, V> indexId, @NotNull K dataKey, @NotNull GlobalSearchScope filter) {
        List<V> result = new ArrayList<>();
        for (Object[] entry : files(filter)) {
            Map<K, V> data = getFileData(indexId, (VirtualFile) entry[1], (Project) entry[0]);
            if (data.containsKey(dataKey)) result.add(data.get(dataKey));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <K> @NotNull Collection<K> getAllKeys(@NotNull ID<K, ?> indexId, @NotNull Project project) {
        Set<K> result = new LinkedHashSet<>();
        for (Object[] entry : files(GlobalSearchScope.projectScope(project))) {
            result.addAll(getFileData((ID<K, Object>) indexId, (VirtualFile) entry[1], project).keySet());
        }
        return result;
    }

    @Override
    public void requestRebuild(@NotNull ID<?, ?> indexId) {
        cache.remove(indexId.getName());
    }

    @Override
    public void requestReindex(@NotNull VirtualFile file) {
        for (Map<String, Cached> perFile : cache.values()) perFile.remove(file.getUrl());
    }

    private static final class Content implements FileContent {
        private final VirtualFile file;
        private final Project project;
        private byte[] bytes;

        Content(VirtualFile file, Project project) {
            this.file = file;
            this.project = project;
        }

        @Override
        public @NotNull VirtualFile getFile() {
            return file;
        }

        @Override
        public @NotNull String getFileName() {
            return file.getName();
        }

        @Override
        public @NotNull FileType getFileType() {
            return file.getFileType();
        }

        @Override
        public @NotNull Project getProject() {
            return project;
        }

        @Override
        public byte @NotNull [] getContent() {
            if (bytes == null) {
                try {
                    bytes = file.contentsToByteArray();
                } catch (IOException e) {
                    bytes = new byte[0];
                }
            }
            return bytes;
        }

        @Override
        public @NotNull CharSequence getContentAsText() {
            return new String(getContent(), StandardCharsets.UTF_8);
        }

        @Override
        public @NotNull PsiFile getPsiFile() {
            PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
            if (psiFile == null) throw new IllegalStateException("No PSI for " + file);
            return psiFile;
        }
    }
}
