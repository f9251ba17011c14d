/*
 * Finds directories, files, classes and library roots in an IntelliJ project, and is reached as a
 * project-level service through getInstance. String paths are normalized by parsePath. Absolute
 * paths are then resolved directly through the virtual file system. Relative paths are looked up
 * in the filename index by their last segment and kept only if the full path matches as a suffix;
 * when several match, module dependency order decides. Directory and typed-file lookups cache a
 * smart pointer to the result on this instance, invalidated by a per-path directory tracker plus
 * getAdditionalCachedProviderDependencies. The remaining queries are uncached index or root-model
 * lookups.
 */
package com.telsaria.ampjpb.util;

import com.google.common.collect.ImmutableSet;
import com.telsaria.ampintellij.CacheKeyStore;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.CommonProcessors;
import com.intellij.util.containers.SmartHashSet;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Project-level component with functions for search different objects in project.
 */
@Service(Service.Level.PROJECT)
public final class SearchHelper extends UserDataHolderBase {

    public static final Logger log = Logger.getInstance(SearchHelper.class);

    protected final JavaPsiFacade javaPsiFacade;
    protected final ProjectRootManager projectRootManager;
    protected final ProjectFileIndex projectFileIndex;
    protected final Project project;
    protected final CachedValuesManager cachedValuesManager;
    protected final SmartPointerManager smartPointerManager;
    protected final PsiManager psiManager;
    /**
     * Maps each findDirectory key string to one Key object, so repeated lookups of the same path
     * and scope name reach the same cached value stored on this holder.
     */
    protected final Map<String, Key<CachedValue<SmartPsiElementPointer<? extends PsiFileSystemItem>>>> cacheKeysMap;

    public SearchHelper(Project project) {
        this.project = project;
        this.projectRootManager = ProjectRootManager.getInstance(project);
        this.javaPsiFacade = JavaPsiFacade.getInstance(project);
        this.projectFileIndex = ProjectFileIndex.getInstance(project);
        this.cachedValuesManager = CachedValuesManager.getManager(project);
        this.smartPointerManager = SmartPointerManager.getInstance(project);
        this.psiManager = PsiManager.getInstance(project);
        this.cacheKeysMap = new HashMap<>();
    }

    public static SearchHelper getInstance(@NotNull Project project) {
        return project.getService(SearchHelper.class);
    }

    @Nullable
    public PsiDirectory findDirectory(@NotNull String path, @NotNull GlobalSearchScope searchScope) {
        // parsePath drops one leading slash or backslash, so such input is then searched as a
        // relative path; blank or malformed input gives null.
        Path parsedPath = parsePath(path);
        if (parsedPath == null) {
            return null;
        }

        return findDirectory(parsedPath, searchScope);
    }

    @Nullable
    public PsiDirectory findDirectory(@NotNull Path path, @NotNull GlobalSearchScope searchScope) {
        // Example: path src/main in a scope named Project Files gives the key src/main:Project
        // Files:CACHED_KEY, so scopes with the same display name share one cache entry.
        String keyString = new StringJoiner(":")
                .add(path.toString())
                .add(searchScope.getDisplayName())
                .add("CACHED_KEY")
                .toString();

        // A Key is created once per key string and remembered; a fresh Key on each call would
        // never find the value cached under the earlier one.
        Key<CachedValue<SmartPsiElementPointer<? extends PsiFileSystemItem>>> key = cacheKeysMap.get(keyString);
        if (key == null) {
            key = Key.create(keyString);
            cacheKeysMap.put(keyString, key);
        }

        GlobalSearchScopeWrapper scopeWrapper = new GlobalSearchScopeWrapper(searchScope);

        // The provider runs only when this holder has no valid value for the key. It caches a
        // smart pointer rather than the PsiDirectory, so the entry survives PSI reparses, and a
        // null result is cached as well until a dependency changes.
        SmartPsiElementPointer<? extends PsiFileSystemItem> pointer = cachedValuesManager.getCachedValue(this, key, () -> {
            return ReadAction.compute(() -> {
                PsiDirectory psiDirectory = path.isAbsolute()
                        ? findDirectoryByAbsolutePath(path, scopeWrapper.getScope())
                        : findDirectoryFromRelativePath(path, scopeWrapper.getScope());

                SmartPsiElementPointer<? extends PsiFileSystemItem> result = psiDirectory == null
                        ? null
                        : smartPointerManager.createSmartPsiElementPointer(psiDirectory);

                Collection<Object> dependencies = new ArrayList<>();
                // The tracker for the requested path invalidates the entry when that directory
                // changes; the extra dependencies are appended after it and are empty here.
                dependencies.add(DirectoryModificationTrackerManager.getDirectoryTracker(project, path));
                dependencies.addAll(getAdditionalCachedProviderDependencies());

                return CachedValueProvider.Result.create(result, dependencies);
            });
        }, false);

        if (pointer == null) {
            return null;
        }

        // The pointer can outlive its element, so dereferencing it under a read action may yield
        // null, which is returned to the caller.
        PsiDirectory foundFile = (PsiDirectory) ReadAction.compute(pointer::getElement);
        if (foundFile == null) {
            log.debug("Pointer found, but element is null! Directory: " + path);
        }

        return foundFile;
    }

    /**
     * Extra invalidation dependencies appended to every cached directory and file lookup; this
     * implementation adds none.
     */
    protected Collection<?> getAdditionalCachedProviderDependencies() {
        return Collections.emptyList();
    }

    @Nullable
    private PsiDirectory findDirectoryByAbsolutePath(@NotNull Path path, @NotNull GlobalSearchScope scope) {
        log.debug("Find dir: " + path);
        // The true flag lets VfsUtil refresh the virtual file system when the path is not yet
        // known, so a directory created on disk can still be found.
        VirtualFile vFile = VfsUtil.findFile(path, true);
        if (vFile == null) {
            log.debug("VirtualFile is null");
            return null;
        }

        if (!scope.accept(vFile)) {
            log.debug("Scope non accept");
            return null;
        }

        PsiDirectory foundDirectory = psiManager.findDirectory(vFile);
        if (foundDirectory == null) {
            log.debug("PsiDirectory is null");
            return null;
        }

        return foundDirectory;
    }

    @Nullable
    private PsiDirectory findDirectoryFromRelativePath(@NotNull Path path, @NotNull GlobalSearchScope scope) {
        // Takes every directory named like the last path segment and keeps those whose full path
        // ends with all the relative segments; relative a/res matches /p/m1/a/res but not
        // /p/m1/b/res.
        VirtualFile foundVf = StreamEx.of(findDirectoriesByName(path.getFileName().toString(), scope))
                .filter(file -> {
                    Path filePath = Paths.get(file.getPath());
                    return filePath.endsWith(path);
                })
                .min(Comparator.comparing(virtualFile -> {
                            return ModuleUtilCore.findModuleForFile(virtualFile, project);
                        },
                        Comparator.nullsLast(MODULES_BY_DEPENDENCY_COMPARATOR)))
                .orElse(null);

        return foundVf == null ? null : PsiManager.getInstance(project).findDirectory(foundVf);
    }

    @NotNull
    public List<VirtualFile> findDirectoriesByName(@NotNull String dirName, @NotNull GlobalSearchScope searchScope) {
        // Index access needs a read action; the index also returns plain files sharing the name,
        // which the filter below removes.
        Collection<VirtualFile> foundFiles = ReadAction.compute(() ->
                FilenameIndex.getVirtualFilesByName(dirName, searchScope)
        );

        return StreamEx.of(foundFiles)
                .filter(VirtualFile::isDirectory)
                .toList();
    }

    @Nullable
    @Contract("null, _, _ -> null")
    public <T extends PsiFile> T findFile(@Nullable String path, @NotNull Class<T> fileType, @NotNull GlobalSearchScope searchScope) {
        Path parsedPath = parsePath(path);
        if (parsedPath == null) {
            return null;
        }

        return findFile(parsedPath, fileType, searchScope);
    }

    @Nullable
    public <T extends PsiFile> T findFile(@NotNull Path path, @NotNull Class<T> fileType, @NotNull GlobalSearchScope searchScope) {
        // The simple name of the requested type is part of the key, so one path looked up as two
        // PsiFile subclasses is cached separately.
        String keyString = new StringJoiner(":")
                .add(path.toString())
                .add(fileType.getSimpleName())
                .add(searchScope.getDisplayName())
                .add("CACHED_KEY")
                .toString();

        // Unlike findDirectory, the Key here is taken from CacheKeyStore for this project and
        // holder rather than from cacheKeysMap.
        Key<CachedValue<SmartPsiElementPointer<? extends PsiFileSystemItem>>> key = CacheKeyStore.getKeys(project, this).get(keyString);
        GlobalSearchScopeWrapper scopeWrapper = new GlobalSearchScopeWrapper(searchScope);

        //noinspection unchecked
        SmartPsiElementPointer<? extends PsiFileSystemItem> pointer = cachedValuesManager.getCachedValue(this, key, () -> {
            return ReadAction.compute(() -> {
                // Same caching scheme as findDirectory: absolute paths go straight to the VFS,
                // relative ones through the filename index by last segment.
                T psiFile = path.isAbsolute()
                        ? findFileFromAbsolutePath(path, fileType, scopeWrapper.getScope())
                        : findFileFromRelativePath(path, fileType, scopeWrapper.getScope());

                SmartPsiElementPointer<? extends PsiFile> result = psiFile == null
                        ? null
                        : smartPointerManager.createSmartPsiElementPointer(psiFile);

                Collection<Object> dependencies = new ArrayList<>();
                dependencies.add(DirectoryModificationTrackerManager.getDirectoryTracker(project, path));
                dependencies.addAll(getAdditionalCachedProviderDependencies());

                return CachedValueProvider.Result.create(result, dependencies);
            });
        }, false);

        if (pointer == null) {
            return null;
        }

        // The pointer was created from a T inside the provider, so the unchecked cast matches what
        // was cached for this key.
        T foundFile = (T) ReadAction.compute(pointer::getElement);
        if (foundFile == null) {
            log.debug("Pointer found, but element is null! File: " + path);
        }

        return foundFile;
    }

    @Nullable
    public <T extends PsiFile> T findFileFromAbsolutePath(@NotNull Path path, @NotNull Class<T> fileType, @NotNull GlobalSearchScope scope) {
        log.debug("Find file: " + path);
        VirtualFile vFile = VfsUtil.findFile(path, true);
        if (vFile == null) {
            log.debug("VirtualFile is null");
            return null;
        }

        // A symlinked file is accepted if the scope contains either the file as found or its
        // canonical target; a file with no canonical form is rejected.
        VirtualFile canonicalFile = vFile.getCanonicalFile();
        if (canonicalFile == null || (!scope.accept(vFile) && !scope.accept(canonicalFile))) {
            log.debug("Scope non accept");
            return null;
        }

        PsiFile foundFile = psiManager.findFile(vFile);
        if (foundFile == null) {
            log.debug("PsiFile is null");
            return null;
        }

        // This check keeps the cast below valid: a file whose PSI is another PsiFile subclass
        // yields null rather than a wrong type.
        if (!fileType.isInstance(foundFile)) {
            log.debug("PsiFile is not cast to '" + fileType + "' type");
            return null;
        }

        return (T) foundFile;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private <T extends PsiFile> T findFileFromRelativePath(@NotNull Path path, @NotNull Class<T> fileType, @NotNull GlobalSearchScope scope) {
        // Same suffix match and module-dependency tie-break as the directory search, but over
        // typed PsiFiles from findFilesByName; the module is found from the PsiFile.
        return StreamEx.of(findFilesByName(path.getFileName().toString(), fileType, scope))
                .filter(file -> {
                    Path filePath = Paths.get(file.getVirtualFile().getPath());
                    return filePath.endsWith(path);
                })
                .min(Comparator.comparing(ModuleUtilCore::findModuleForFile,
                        Comparator.nullsLast(MODULES_BY_DEPENDENCY_COMPARATOR)))
                .orElse(null);
    }

    @Nullable
    @Contract("null, _, _ -> null")
    public <T extends PsiFile> T findFile(@Nullable String path, @NotNull Class<T> fileType, boolean includeLibraries) {
        Path parsedPath = parsePath(path);
        if (parsedPath == null) {
            return null;
        }

        return findFile(parsedPath, fileType, includeLibraries);
    }

    @Nullable
    public <T extends PsiFile> T findFile(@NotNull Path path, @NotNull Class<T> fileType, boolean includeLibraries) {
        // includeLibraries chooses between project scope alone and project plus libraries through
        // getScope.
        return findFile(path, fileType, getScope(includeLibraries));
    }

    public Collection<VirtualFile> findFilesByName(Set<String> fileNamesWithoutExt, Set<String> fileExtensions,
                                                   @NotNull GlobalSearchScope searchScope) {
        // An empty set on either side leaves no names to query, so the index is not consulted.
        if (fileNamesWithoutExt.isEmpty() || fileExtensions.isEmpty()) {
            return Collections.emptyList();
        }
        // Cross product of base names and extensions: {a, b} with {xml} gives a.xml and b.xml.
        Set<String> fileNames = StreamEx.of(fileNamesWithoutExt)
                .flatMap(fileName -> StreamEx.of(fileExtensions).map(ext -> fileName + "." + ext))
                .toSet();

        return ReadAction.compute(() -> {
            CommonProcessors.CollectProcessor<VirtualFile> processor =
                    new CommonProcessors.CollectProcessor<>();

            // CollectProcessor keeps every VirtualFile the index reports; no directory or type
            // filter is applied here.
            FilenameIndex.processFilesByNames(fileNames, true, searchScope, null, processor);

            return processor.getResults();
        });
    }

    @NotNull
    public <T extends PsiFile> Set<T> findFilesByName(@NotNull String fileName, @NotNull Class<T> fileType, @NotNull GlobalSearchScope searchScope) {
        // A set, so a file reported more than once appears only once in the result.
        Set<T> set = new SmartHashSet<>();
        Collection<VirtualFile> foundFiles = ReadAction.compute(() -> {
            return FilenameIndex.getVirtualFilesByName(fileName, searchScope);
        });

        PsiManager psiManager = PsiManager.getInstance(project);
        for (VirtualFile vf : foundFiles) {
            if (vf.isDirectory()) {
                continue;
            }

            PsiFile psiFile = psiManager.findFile(vf);
            // isAssignableFrom on the runtime class accepts subclasses of fileType; directories
            // and files without a PSI are skipped.
            if (psiFile != null && fileType.isAssignableFrom(psiFile.getClass())) {
                //noinspection unchecked
                set.add((T) psiFile);
            }
        }

        return set;
    }

    @NotNull
    public <T extends PsiFile> Set<T> findFilesByName(@NotNull String name, @NotNull Class<T> fileType, boolean includeLibraries) {
        return findFilesByName(name, fileType, getScope(includeLibraries));
    }

    private boolean isRoot(PsiDirectory directory, Set<String> rootUrls) {
        // Compares URL strings, so the root URLs must use the same scheme as the directory's
        // virtual file.
        String url = directory.getVirtualFile().getUrl();
        return rootUrls.contains(url);
    }

    /**
     * For a project directory the roots are its module's source and content roots; for a directory
     * outside the project they are the class and source roots of its library. When neither is
     * found the set is empty, and getSourceRoot then returns null.
     */
    private Set<String> getRootUrls(PsiDirectory directory) {
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        ProjectFileIndex fileIndex = projectRootManager.getFileIndex();
        PsiManager manager = directory.getManager();
        if (manager.isInProject(directory)) {
            Module module = fileIndex.getModuleForFile(directory.getVirtualFile());
            if (module != null) {
                ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
                // ImmutableSet.Builder.add takes varargs, so each URL in the returned array
                // becomes its own element.
                builder.add(rootManager.getSourceRootUrls());
                builder.add(rootManager.getContentRootUrls());
            }
        } else {
            Library library = findLibraryContainingFile(directory.getVirtualFile());
            if (library != null) {
                builder.add(library.getUrls(OrderRootType.CLASSES));
                builder.add(library.getUrls(OrderRootType.SOURCES));
            }
        }
        return builder.build();
    }

    @Nullable
    public Library findLibraryContainingFile(@NotNull VirtualFile virtualFile) {
        // The first library entry for the file wins; module source and other entry kinds are
        // passed over.
        List<OrderEntry> entries = projectFileIndex.getOrderEntriesForFile(virtualFile);
        for (OrderEntry oe : entries)
            if (oe instanceof LibraryOrderEntry)
                return ((LibraryOrderEntry) oe).getLibrary();
        return null;
    }

    @Nullable
    public PsiDirectory getSourceRoot(@NotNull PsiDirectory invokeDir) {
        // Walks from invokeDir up through parent directories until one whose URL is a root; from
        // .../src/com/x it returns .../src when src is a source root, and null if no ancestor
        // matches.
        Set<String> rootUrls = getRootUrls(invokeDir);
        PsiDirectory dir = invokeDir;
        while (dir != null && !isRoot(dir, rootUrls))
            dir = dir.getParentDirectory();
        return dir;
    }

    @Nullable
    public PsiClass findClass(@NotNull String qualifiedName) {
        try {
            // The project scope is searched first, so a project class is returned over a library
            // class with the same qualified name.
            PsiClass result = javaPsiFacade.findClass(qualifiedName, GlobalSearchScope.projectScope(project));
            if (result == null) {
                result = javaPsiFacade.findClass(qualifiedName, ProjectScope.getLibrariesScope(project));
            }
            return result;
        } catch (IndexNotReadyException e) {
            log.warn("Index not ready exception during search helper", e);
        }
        return null;
    }

    @Nullable
    @Contract("null -> null")
    private Path parsePath(@Nullable String path) {
        if (StringUtil.isEmptyOrSpaces(path)) {
            return null;
        }

        try {
            // Only the first character is removed, so "/a/b" becomes a/b, while a second leading
            // separator stays in the path.
            return !path.startsWith("\\") && !path.startsWith("/")
                    ? Paths.get(path)
                    : Paths.get(path.substring(1));
        } catch (InvalidPathException e) {
            log.debug("Invalid path: '" + path + "'");
            return null;
        }
    }

    @NotNull
    protected GlobalSearchScope getScope(boolean includeLibraries) {
        // The scope returned depends only on includeLibraries and the project; the library scope
        // is joined by union.
        GlobalSearchScope correctProjectScope = ProjectScope.getProjectScope(project);
        return includeLibraries
                ? GlobalSearchScope.union(new GlobalSearchScope[]{correctProjectScope, ProjectScope.getLibrariesScope(project)})
                : correctProjectScope;
    }

    /**
     * Carries the caller's scope into the cached-value providers; two wrappers are equal when
     * their scopes have the same display name.
     */
    private static class GlobalSearchScopeWrapper {
        private final GlobalSearchScope scope;

        private GlobalSearchScopeWrapper(GlobalSearchScope scope) {
            this.scope = scope;
        }

        public GlobalSearchScope getScope() {
            return scope;
        }

        @Contract(value = "null -> false", pure = true)
        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj == null) {
                return false;
            }

            return this == obj || getClass() == obj.getClass() &&
                    scope.getDisplayName().equals(((GlobalSearchScopeWrapper) obj).scope.getDisplayName());
        }

        @Override
        public int hashCode() {
            return scope.hashCode();
        }
    }

    /**
     * Orders a module before any module it depends on, directly or transitively; if app depends on
     * core, compare(app, core) is -1. Unrelated modules compare as 0, and min then keeps whichever
     * candidate comes first.
     */
    public static final Comparator<Module> MODULES_BY_DEPENDENCY_COMPARATOR =
            (m1, m2) -> {
                if (deepDependsOn(m1, m2)) {
                    return -1;
                } else if (deepDependsOn(m2, m1)) {
                    return 1;
                } else {
                    return 0;
                }
            };

    /**
     * Recurses through the whole dependency graph, visiting each module at most once. Each call
     * first checks the direct dependency, then every dependency's own dependencies.
     */
    public static boolean deepDependsOn(Module one, Module another) {
        return deepDependsOn(one, another, new HashSet<>());
    }

    private static boolean deepDependsOn(Module one, Module another, Set<Module> visited) {
        // visited is shared by the whole recursion, so cycles end and a module already explored
        // returns false instead of being searched again.
        if (!visited.add(one)) {
            return false;
        }
        ModuleRootManager rootManager = ModuleRootManager.getInstance(one);
        // A direct dependency answers at once without descending into the dependency list.
        if (rootManager.isDependsOn(another)) {
            return true;
        }
        // Recurses into each direct dependency; anyMatch stops at the first path that reaches
        // another.
        return Arrays.stream(rootManager.getDependencies()).anyMatch(module -> deepDependsOn(module, another, visited));
    }

    @NotNull
    public List<PsiFile> findFilesByExt(@NotNull String ext, GlobalSearchScope scope) {
        // PsiFile.class accepts every file with a PSI, so only files without one are dropped.
        return findFilesByExt(ext, PsiFile.class, scope);
    }

    @NotNull
    public <T extends PsiFile> List<T> findFilesByExt(@NotNull String ext, @NotNull Class<T> fileType, GlobalSearchScope scope) {
        PsiManager psiManager = PsiManager.getInstance(project);
        // Files without a PSI map to null; select keeps only instances of fileType, so those nulls
        // and files of other types are dropped.
        return StreamEx.of(FilenameIndex.getAllFilesByExt(project, ext, scope))
                .map(psiManager::findFile)
                .select(fileType)
                .toList();
    }

}
