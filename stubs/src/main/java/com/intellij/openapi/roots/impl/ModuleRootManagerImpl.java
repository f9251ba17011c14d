// Stand-in for the IntelliJ Platform's module root manager: the module's folder is its content root; the Maven and
// Gradle source layout in it gives the source roots, build output folders are excluded. Its libraries are what the
// IDE's Maven/Gradle import makes of the build files in it: one library entry for each resolved artifact whose jar is
// in the local repository, imported again when a build file changes. As the Gradle import lays them out, a Gradle
// project's module holds no sources; its source-set modules do (src/main, src/test), with the project's libraries
// (the test one with the test libraries too, and depending on the main one).
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.externalSystem.ExternalSystemModulePropertyManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.roots.impl.libraries.ProjectLibraryTable;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.model.java.JavaResourceRootType;
import org.jetbrains.jps.model.java.JavaSourceRootType;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.project.MavenModels;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.jetbrains.plugins.gradle.util.GradleConstants;
import org.jetbrains.plugins.gradle.util.GradleDependencies;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModuleRootManagerImpl extends ModuleRootManager {
    static final List<String> SOURCES = List.of("src/main/java", "src/main/kotlin", "src/main/resources", "src/main/groovy");
    static final List<String> TEST_SOURCES = List.of("src/test/java", "src/test/kotlin", "src/test/resources", "src/test/groovy");
    static final List<String> EXCLUDED = List.of("target", "build", "out", ".gradle", ".idea");

    private static final List<String> SOURCE_SET_FOLDERS = List.of("java", "kotlin", "resources", "groovy");

    private final Module module;
    private final List<String> contentRootUrls = new CopyOnWriteArrayList<>();
    private final java.util.Set<String> addedExcludes = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final java.util.Set<String> removedExcludes = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Source folders added through addSourceFolder: url -> root type. */
    private final java.util.Map<String, JpsModuleSourceRootType<?>> addedSourceFolders = new java.util.concurrent.ConcurrentHashMap<>();
    private volatile List<LibraryOrderEntryImpl> libraryEntries;
    /** The folders of the Gradle projects a source set depends on (project(':x')), as last imported. */
    private volatile List<java.io.File> projectDependencies = List.of();
    private volatile String importStamp;
    /** The entries the roots were read from, then all the library jars and the production ones. */
    private volatile Object[] libraryRoots;

    public ModuleRootManagerImpl(@NotNull Module module) {
        this.module = module;
        if (module instanceof ModuleImpl) {
            contentRootUrls.add(VfsUtilCore.pathToUrl(((ModuleImpl) module).getContentRoot().toString()));
        }
    }

    @Override
    public @NotNull Module getModule() {
        return module;
    }

    @Override
    public ContentEntry @NotNull [] getContentEntries() {
        return contentRootUrls.stream().map(Entry::new).toArray(ContentEntry[]::new);
    }

    @Override
    public OrderEntry @NotNull [] getOrderEntries() {
        // Only library entries come back here, while the platform's order entries also hold the
        // module's own sources, its JDK and its module dependencies.
        return libraryEntries().toArray(new OrderEntry[0]);
    }

    /** The library entries of the last import; imports again when a build file changed since. */
    private List<LibraryOrderEntryImpl> libraryEntries() {
        String stamp = buildStamp();
        List<LibraryOrderEntryImpl> entries = libraryEntries;
        if (entries != null && stamp.equals(importStamp)) return entries;
        List<LibraryOrderEntryImpl> imported;
        boolean changed;
        synchronized (this) {
            if (libraryEntries != null && stamp.equals(importStamp)) return libraryEntries;
            imported = importLibraries();
            changed = libraryEntries != null && !sameLibraries(libraryEntries, imported);
            // counted before the new libraries can be seen, so that no one reads them with the old count
            if (changed) ProjectRootManager.getInstance(module.getProject()).incModificationCount();
            libraryEntries = imported;
            importStamp = stamp;
        }
        // outside the lock: the table asks every module for its entries
        if (!module.getProject().isDisposed()) ProjectLibraryTable.getInstance(module.getProject()).librariesImported(changed);
        if (changed) rootsChangedByImport();
        return imported;
    }

    /** The folder of the Gradle project a module of the Gradle import belongs to; null for a module of no Gradle build. */
    private @Nullable java.io.File gradleProjectDir() {
        ExternalSystemModulePropertyManager properties = ExternalSystemModulePropertyManager.getInstance(module);
        String path = properties.getLinkedProjectPath();
        return GradleConstants.SYSTEM_ID.getId().equals(properties.getExternalSystemId()) && path != null ? new java.io.File(path) : null;
    }

    /** The source set (main, test) of a Gradle source-set module; null for other modules. */
    private @Nullable String sourceSet() {
        if (!"sourceSet".equals(ExternalSystemModulePropertyManager.getInstance(module).getExternalModuleType())) return null;
        return module.getName().substring(module.getName().lastIndexOf('.') + 1);
    }

    private static boolean sameLibraries(List<LibraryOrderEntryImpl> a, List<LibraryOrderEntryImpl> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!java.util.Objects.equals(a.get(i).getLibrary(), b.get(i).getLibrary()) || a.get(i).isProduction() != b.get(i).isProduction()) return false;
        }
        return true;
    }

    /**
     * What the libraries come from: the Maven projects as last imported (MavenProjectsManager reads a pom again on an
     * import), the Gradle build files of the content roots with their times. A change means a new import.
     */
    private String buildStamp() {
        StringBuilder stamp = new StringBuilder();
        java.io.File gradleDir = gradleProjectDir();
        if (gradleDir != null) {
            String rootPath = ExternalSystemModulePropertyManager.getInstance(module).getRootProjectPath();
            List<java.io.File> dirs = new ArrayList<>(List.of(gradleDir, new java.io.File(rootPath == null ? gradleDir.getPath() : rootPath)));
            dirs.addAll(projectDependencies);
            for (java.io.File dir : dirs) {
                for (String name : List.of("build.gradle", "settings.gradle", "gradle.properties")) {
                    stamp.append(name).append(new java.io.File(dir, name).lastModified()).append(';');
                }
            }
            return stamp.toString();
        }
        Project project = module.getProject();
        if (!project.isDisposed()) {
            for (org.jetbrains.idea.maven.project.MavenProject maven : MavenProjectsManager.getInstance(project).getProjects()) {
                stamp.append(maven.getPath()).append(System.identityHashCode(maven.resolvedDependencies())).append(';');
            }
        }
        return stamp.toString();
    }

    /** As the Maven/Gradle import does: a library ("Maven: g:a:v", "Gradle: g:a:v") for each resolved artifact. */
    private List<LibraryOrderEntryImpl> importLibraries() {
        Map<String, LibraryOrderEntryImpl> result = new java.util.LinkedHashMap<>();
        Project project = module.getProject();
        if (project.isDisposed()) return List.of();
        ProjectLibraryTable table = ProjectLibraryTable.getInstance(project);
        java.io.File gradleDir = gradleProjectDir();
        if (gradleDir != null) {
            // the project's module has none; the main source set all but the test ones, the test source set all, each
            // with those of the projects it depends on
            String sourceSet = sourceSet();
            List<java.io.File> dependencies = new ArrayList<>();
            if (sourceSet == null) {
                projectDependencies = dependencies;
                return List.of();
            }
            String rootPath = ExternalSystemModulePropertyManager.getInstance(module).getRootProjectPath();
            Map<String, java.io.File> projects = GradleDependencies.projects(new java.io.File(rootPath == null ? gradleDir.getPath() : rootPath));
            GradleDependencies.projectDependencies(gradleDir).forEach((path, scope) -> {
                if (projects.containsKey(path) && ("test".equals(sourceSet) || !"test".equals(scope))) dependencies.add(projects.get(path));
            });
            projectDependencies = dependencies;
            List<java.io.File> dirs = new ArrayList<>(List.of(gradleDir));
            dirs.addAll(dependencies);
            for (java.io.File dir : dirs) {
                for (MavenModels.Dependency d : GradleDependencies.resolve(dir)) {
                    if ((dir == gradleDir && "test".equals(sourceSet)) || !"test".equals(d.scope)) addLibrary(result, table, "Gradle: ", d);
                }
            }
            return new ArrayList<>(result.values());
        }
        for (VirtualFile root : getContentRoots()) {
            for (org.jetbrains.idea.maven.project.MavenProject maven : MavenProjectsManager.getInstance(project).getProjects()) {
                if (!VfsUtilCore.isAncestor(root, maven.getFile(), false)) continue;
                for (MavenModels.Dependency d : maven.resolvedDependencies()) addLibrary(result, table, "Maven: ", d);
            }
        }
        return new ArrayList<>(result.values());
    }

    private void addLibrary(Map<String, LibraryOrderEntryImpl> result, ProjectLibraryTable table, String prefix, MavenModels.Dependency d) {
        java.io.File jar = d.file();
        if (jar == null || !jar.isFile()) return;
        String name = prefix + d.groupId + ":" + d.artifactId + (d.classifier == null ? "" : ":" + d.classifier) + ":" + d.version;
        if (result.containsKey(name)) return;
        java.io.File sources = new java.io.File(jar.getParentFile(), d.artifactId + "-" + d.version + "-sources.jar");
        Library library = table.library(name, List.of(jar), sources.isFile() ? List.of(sources) : List.of());
        result.put(name, new LibraryOrderEntryImpl(module, library, d.scope == null ? "compile" : d.scope));
    }

    /** The libraries changed by a new import: the project's root trackers count it, listeners hear of it. */
    private void rootsChangedByImport() {
        Project project = module.getProject();
        ProjectRootManager.getInstance(project).incModificationCount();
        com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(() -> {
            if (project.isDisposed()) return;
            ModuleRootEvent event = new ModuleRootEvent(project) {
                @Override
                public boolean isCausedByFileTypesChange() {
                    return false;
                }

                @Override
                public boolean isCausedByWorkspaceModelChangesOnly() {
                    return false;
                }
            };
            ModuleRootListener publisher = project.getMessageBus().syncPublisher(ModuleRootListener.TOPIC);
            publisher.beforeRootsChange(event);
            publisher.rootsChanged(event);
        });
    }

    /** The jars of the module's libraries; without the test ones unless asked for. Kept until the next import. */
    public @NotNull java.util.Set<VirtualFile> libraryRoots(boolean includeTests) {
        List<LibraryOrderEntryImpl> entries = libraryEntries();
        Object[] cached = libraryRoots;
        if (cached == null || cached[0] != entries) {
            java.util.Set<VirtualFile> all = new java.util.HashSet<>(), production = new java.util.HashSet<>();
            for (LibraryOrderEntryImpl entry : entries) {
                if (entry.getLibrary() == null) continue;
                List<VirtualFile> files = List.of(entry.getLibrary().getFiles(com.intellij.openapi.roots.OrderRootType.CLASSES));
                all.addAll(files);
                if (entry.isProduction()) production.addAll(files);
            }
            cached = new Object[]{entries, all, production};
            libraryRoots = cached;
        }
        @SuppressWarnings("unchecked") java.util.Set<VirtualFile> result = (java.util.Set<VirtualFile>) cached[includeTests ? 1 : 2];
        return result;
    }

    @Override
    public VirtualFile @NotNull [] getContentRoots() {
        return Arrays.stream(getContentEntries()).map(ContentEntry::getFile).filter(f -> f != null).toArray(VirtualFile[]::new);
    }

    @Override
    public String @NotNull [] getContentRootUrls() {
        return contentRootUrls.toArray(new String[0]);
    }

    @Override
    public VirtualFile @NotNull [] getSourceRoots() {
        return getSourceRoots(true);
    }

    @Override
    public VirtualFile @NotNull [] getSourceRoots(boolean includingTests) {
        List<VirtualFile> result = new ArrayList<>();
        for (ContentEntry entry : getContentEntries()) {
            for (SourceFolder folder : entry.getSourceFolders()) {
                if ((includingTests || !folder.isTestSource()) && folder.getFile() != null) result.add(folder.getFile());
            }
        }
        return result.toArray(VirtualFile.EMPTY_ARRAY);
    }

    @Override
    public String @NotNull [] getSourceRootUrls() {
        return getSourceRootUrls(true);
    }

    @Override
    public String @NotNull [] getSourceRootUrls(boolean includingTests) {
        // A URL comes back here only for a source folder that exists, since the list is mapped
        // from getSourceRoots; the platform also lists the URLs of source roots whose folders are
        // missing.
        return Arrays.stream(getSourceRoots(includingTests)).map(VirtualFile::getUrl).toArray(String[]::new);
    }

    /**
     * A Gradle source-set module depends on the main ones of the projects its project depends on, a test one on the
     * main one of its project too; other modules on none.
     */
    @Override
    public Module @NotNull [] getDependencies() {
        String sourceSet = sourceSet();
        if (sourceSet == null) return Module.EMPTY_ARRAY;
        libraryEntries();
        List<String> paths = new ArrayList<>();
        if ("test".equals(sourceSet)) paths.add(ExternalSystemModulePropertyManager.getInstance(module).getLinkedProjectPath());
        for (java.io.File dir : projectDependencies) paths.add(dir.getAbsolutePath().replace('\\', '/'));
        List<Module> result = new ArrayList<>();
        for (String path : paths) {
            for (Module candidate : com.intellij.openapi.module.ModuleManager.getInstance(module.getProject()).getModules()) {
                ExternalSystemModulePropertyManager properties = ExternalSystemModulePropertyManager.getInstance(candidate);
                if ("sourceSet".equals(properties.getExternalModuleType()) && candidate.getName().endsWith(".main")
                        && java.util.Objects.equals(path, properties.getLinkedProjectPath())) result.add(candidate);
            }
        }
        return result.toArray(Module.EMPTY_ARRAY);
    }

    @Override
    public Module @NotNull [] getDependencies(boolean includeTests) {
        // The flag is ignored here and the same modules come back either way; in the platform,
        // false leaves out module dependencies of test scope.
        return getDependencies();
    }

    @Override
    public boolean isDependsOn(@NotNull Module module) {
        return Arrays.asList(getDependencies()).contains(module);
    }

    @Override
    public @NotNull ModifiableRootModel getModifiableModel() {
        return new Modifiable();
    }

    private static @Nullable VirtualFile fileOf(String url) {
        return LocalFileSystem.getInstance().findFileByPath(VfsUtilCore.urlToPath(url));
    }

    private final class Entry implements ContentEntry {
        private final String url;

        Entry(String url) {
            this.url = url;
        }

        @Override
        public @Nullable VirtualFile getFile() {
            return fileOf(url);
        }

        @Override
        public @NotNull String getUrl() {
            return url;
        }

        @Override
        public SourceFolder @NotNull [] getSourceFolders() {
            VirtualFile root = getFile();
            if (root == null) return new SourceFolder[0];
            List<SourceFolder> result = new ArrayList<>();
            String sourceSet = sourceSet();
            if (sourceSet != null) {
                for (String path : SOURCE_SET_FOLDERS) addIfPresent(root, path, "test".equals(sourceSet), result);
            } else if (gradleProjectDir() == null) {
                for (String path : SOURCES) addIfPresent(root, path, false, result);
                for (String path : TEST_SOURCES) addIfPresent(root, path, true, result);
                if (result.isEmpty()) addIfPresent(root, "src", false, result);
            }
            addedSourceFolders.forEach((folderUrl, type) -> {
                VirtualFile folder = fileOf(folderUrl);
                if (folder != null && folder.isDirectory() && VfsUtilCore.isAncestor(root, folder, false)
                        && result.stream().noneMatch(f -> folder.equals(f.getFile()))) {
                    result.add(new Folder(this, folder, type));
                }
            });
            return result.toArray(new SourceFolder[0]);
        }

        private void addIfPresent(VirtualFile root, String path, boolean test, List<SourceFolder> result) {
            VirtualFile folder = root.findFileByRelativePath(path);
            if (folder == null || !folder.isDirectory()) return;
            boolean resources = path.endsWith("resources");
            JpsModuleSourceRootType<?> type = resources
                    ? (test ? JavaResourceRootType.TEST_RESOURCE : JavaResourceRootType.RESOURCE)
                    : (test ? JavaSourceRootType.TEST_SOURCE : JavaSourceRootType.SOURCE);
            result.add(new Folder(this, folder, addedSourceFolders.getOrDefault(folder.getUrl(), type)));
        }

        @Override
        public <P> @NotNull SourceFolder addSourceFolder(@NotNull VirtualFile file, @NotNull JpsModuleSourceRootType<P> type) {
            // The folder goes into the manager's shared map at once, with no commit needed; in the
            // platform, changes made through a modifiable model take effect only when that model
            // is committed.
            addedSourceFolders.put(file.getUrl(), type);
            return new Folder(this, file, type);
        }

        @Override
        public VirtualFile @NotNull [] getSourceFolderFiles() {
            return Arrays.stream(getSourceFolders()).map(SourceFolder::getFile).toArray(VirtualFile[]::new);
        }

        @Override
        public VirtualFile @NotNull [] getExcludeFolderFiles() {
            return getExcludeFolderUrls().stream().map(ModuleRootManagerImpl::fileOf).filter(f -> f != null && f.isDirectory())
                    .toArray(VirtualFile[]::new);
        }

        @Override
        public @NotNull List<String> getExcludeFolderUrls() {
            List<String> result = new ArrayList<>();
            VirtualFile root = getFile();
            if (root != null) {
                for (String name : EXCLUDED) {
                    VirtualFile child = root.findChild(name);
                    if (child != null && child.isDirectory() && !removedExcludes.contains(child.getUrl())) result.add(child.getUrl());
                }
            }
            for (String added : addedExcludes) {
                if (added.startsWith(url) && !result.contains(added)) result.add(added);
            }
            return result;
        }

        @Override
        public void addExcludeFolder(@NotNull String excludeUrl) {
            // As with addSourceFolder, the shared exclude sets change at once and no commit is
            // needed, unlike the platform's modifiable model.
            removedExcludes.remove(excludeUrl);
            addedExcludes.add(excludeUrl);
        }

        @Override
        public boolean removeExcludeFolder(@NotNull String excludeUrl) {
            boolean present = getExcludeFolderUrls().contains(excludeUrl);
            addedExcludes.remove(excludeUrl);
            removedExcludes.add(excludeUrl);
            return present;
        }
    }

    private static final class Folder implements SourceFolder {
        private final ContentEntry entry;
        private final VirtualFile file;
        private final JpsModuleSourceRootType<?> type;

        Folder(ContentEntry entry, VirtualFile file, JpsModuleSourceRootType<?> type) {
            this.entry = entry;
            this.file = file;
            this.type = type;
        }

        @Override
        public @Nullable VirtualFile getFile() {
            return file;
        }

        @Override
        public @NotNull String getUrl() {
            return file.getUrl();
        }

        @Override
        public boolean isTestSource() {
            return type.isForTests();
        }

        @Override
        public @NotNull JpsModuleSourceRootType<?> getRootType() {
            return type;
        }

        @Override
        public @NotNull ContentEntry getContentEntry() {
            return entry;
        }
    }

    private final class Modifiable implements ModifiableRootModel {
        private final List<String> urls = new ArrayList<>(contentRootUrls);

        @Override
        public @NotNull Module getModule() {
            return module;
        }

        @Override
        public @NotNull ContentEntry addContentEntry(@NotNull VirtualFile root) {
            return addContentEntry(root.getUrl());
        }

        @Override
        public @NotNull ContentEntry addContentEntry(@NotNull String url) {
            urls.add(url);
            return new Entry(url);
        }

        @Override
        public void removeContentEntry(@NotNull ContentEntry entry) {
            urls.remove(entry.getUrl());
        }

        /** Makes the change and tells the project's root listeners. */
        @Override
        public void commit() {
            // Nothing here checks for a write action, while the platform requires one for a
            // commit.
            Project project = module.getProject();
            ModuleRootEvent event = new ModuleRootEvent(project) {
                @Override
                public boolean isCausedByFileTypesChange() {
                    return false;
                }

                @Override
                public boolean isCausedByWorkspaceModelChangesOnly() {
                    return false;
                }
            };
            ModuleRootListener publisher = project.getMessageBus().syncPublisher(ModuleRootListener.TOPIC);
            publisher.beforeRootsChange(event);
            contentRootUrls.clear();
            contentRootUrls.addAll(urls);
            ProjectRootManager.getInstance(project).incModificationCount();
            publisher.rootsChanged(event);
        }

        /**
         * Does nothing, so this model still works after disposal, unlike the platform's, which may
         * not be used once disposed.
         */
        @Override
        public void dispose() {
        }

        @Override
        public boolean isChanged() {
            return !urls.equals(contentRootUrls);
        }

        @Override
        public ContentEntry @NotNull [] getContentEntries() {
            return urls.stream().map(Entry::new).toArray(ContentEntry[]::new);
        }

        @Override
        public OrderEntry @NotNull [] getOrderEntries() {
            // The answer comes from the committed manager, so content entries added or removed on
            // this model and not yet committed don't show up, unlike in the platform's modifiable
            // model.
            return ModuleRootManagerImpl.this.getOrderEntries();
        }

        @Override
        public VirtualFile @NotNull [] getContentRoots() {
            return Arrays.stream(getContentEntries()).map(ContentEntry::getFile).filter(f -> f != null).toArray(VirtualFile[]::new);
        }

        @Override
        public String @NotNull [] getContentRootUrls() {
            return urls.toArray(new String[0]);
        }

        @Override
        public VirtualFile @NotNull [] getSourceRoots() {
            // As with getOrderEntries, source roots come from the committed content roots and not
            // from this model's own list of URLs.
            return ModuleRootManagerImpl.this.getSourceRoots();
        }

        @Override
        public VirtualFile @NotNull [] getSourceRoots(boolean includingTests) {
            return ModuleRootManagerImpl.this.getSourceRoots(includingTests);
        }

        @Override
        public String @NotNull [] getSourceRootUrls() {
            return ModuleRootManagerImpl.this.getSourceRootUrls();
        }

        @Override
        public String @NotNull [] getSourceRootUrls(boolean includingTests) {
            return ModuleRootManagerImpl.this.getSourceRootUrls(includingTests);
        }

        @Override
        public Module @NotNull [] getDependencies() {
            return ModuleRootManagerImpl.this.getDependencies();
        }

        @Override
        public Module @NotNull [] getDependencies(boolean includeTests) {
            return ModuleRootManagerImpl.this.getDependencies(includeTests);
        }

        @Override
        public boolean isDependsOn(@NotNull Module module) {
            return ModuleRootManagerImpl.this.isDependsOn(module);
        }
    }
}
