// Stand-in for the IntelliJ Platform's GlobalSearchScope: a set of the project's files, as a predicate on them.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public abstract class GlobalSearchScope extends SearchScope {
    public static final GlobalSearchScope EMPTY_SCOPE = new FilterScope(null, "Empty", f -> false);

    private final Project project;

    protected GlobalSearchScope(Project project) {
        this.project = project;
    }

    protected GlobalSearchScope() {
        this(null);
    }

    public Project getProject() {
        return project;
    }

    /**
     * Always true here for any module; in IntelliJ this method is abstract and each scope decides.
     */
    public boolean isSearchInModuleContent(com.intellij.openapi.module.Module module) {
        return true;
    }

    /**
     * Always true unless overridden; in IntelliJ this method is abstract and each scope decides.
     */
    public boolean isSearchInLibraries() {
        return true;
    }

    @Override
    public GlobalSearchScope intersectWith(SearchScope scope) {
        // Gives a file filter even for a LocalSearchScope; IntelliJ narrows that case to a
        // LocalSearchScope of the elements.
        return new FilterScope(project, getDisplayName(), "(" + this + " && " + scope + ")", f -> contains(f) && scope.contains(f));
    }

    @Override
    public GlobalSearchScope union(SearchScope scope) {
        return new FilterScope(project, getDisplayName(), "(" + this + " || " + scope + ")", f -> contains(f) || scope.contains(f));
    }

    public GlobalSearchScope uniteWith(GlobalSearchScope scope) {
        return union(scope);
    }

    public static GlobalSearchScope allScope(Project project) {
        return new FilterScope(project, "All Places", f -> true);
    }

    public static GlobalSearchScope everythingScope(Project project) {
        return allScope(project);
    }

    /**
     * Membership is a path-prefix test on the project base path; IntelliJ uses the project's
     * content roots and excluded folders.
     */
    public static GlobalSearchScope projectScope(Project project) {
        String base = project.getBasePath();
        return new FilterScope(project, "Project Files", f -> base != null && (f.getPath() + "/").startsWith(base + "/"));
    }

    public static GlobalSearchScope notScope(GlobalSearchScope scope) {
        return new FilterScope(scope.getProject(), "Not " + scope.getDisplayName(), "!" + scope, f -> !scope.contains(f));
    }

    public static GlobalSearchScope union(Collection<? extends GlobalSearchScope> scopes) {
        GlobalSearchScope result = EMPTY_SCOPE;
        for (GlobalSearchScope scope : scopes) result = result.union(scope);
        return result;
    }

    public static GlobalSearchScope union(GlobalSearchScope[] scopes) {
        return union(java.util.Arrays.asList(scopes));
    }

    public static GlobalSearchScope fileScope(PsiFile psiFile) {
        VirtualFile file = psiFile.getVirtualFile();
        return new FilterScope(psiFile.getProject(), psiFile.getName(), "File: " + (file == null ? psiFile.getName() : file.getPath()), f -> f.equals(file));
    }

    public static GlobalSearchScope fileScope(Project project, VirtualFile virtualFile) {
        return new FilterScope(project, virtualFile == null ? "" : virtualFile.getName(), "File: " + (virtualFile == null ? "" : virtualFile.getPath()),
                f -> f.equals(virtualFile));
    }

    public static GlobalSearchScope filesScope(Project project, Collection<? extends VirtualFile> files) {
        Set<VirtualFile> set = new HashSet<>(files);
        return new FilterScope(project, "Files", "Files: " + files.stream().map(VirtualFile::getPath).sorted().toList(), set::contains);
    }

    private static boolean under(VirtualFile file, VirtualFile[] roots) {
        for (VirtualFile root : roots) {
            if ((file.getPath() + "/").startsWith(root.getPath() + "/")) return true;
        }
        return false;
    }

    /** The module's files: those under its content roots. */
    public static GlobalSearchScope moduleScope(com.intellij.openapi.module.Module module) {
        VirtualFile[] roots = com.intellij.openapi.roots.ModuleRootManager.getInstance(module).getContentRoots();
        return new FilterScope(module.getProject(), "Module " + module.getName(), f -> under(f, roots));
    }

    public static GlobalSearchScope moduleWithLibrariesScope(com.intellij.openapi.module.Module module) {
        return module.getModuleWithLibrariesScope();
    }

    public static GlobalSearchScope moduleWithDependenciesScope(com.intellij.openapi.module.Module module) {
        // Only the module's own content roots; IntelliJ also includes the modules it depends on.
        return moduleScope(module);
    }

    /** The module's files and the jars of its libraries. */
    public static GlobalSearchScope moduleWithDependenciesAndLibrariesScope(com.intellij.openapi.module.Module module) {
        return moduleWithDependenciesAndLibrariesScope(module, true);
    }

    public static GlobalSearchScope moduleWithDependenciesAndLibrariesScope(com.intellij.openapi.module.Module module, boolean includeTests) {
        return module.getModuleWithDependenciesAndLibrariesScope(includeTests);
    }

    public static GlobalSearchScope moduleRuntimeScope(com.intellij.openapi.module.Module module, boolean includeTests) {
        return moduleWithDependenciesAndLibrariesScope(module, includeTests);
    }

    /** A scope over the files a predicate accepts. */
    public static GlobalSearchScope filtered(Project project, String displayName, Predicate<VirtualFile> filter) {
        return new FilterScope(project, displayName, filter);
    }

    /** A scope over the files a predicate accepts, printed as the description (scopes that print alike hold the same files). */
    public static GlobalSearchScope filtered(Project project, String displayName, String description, Predicate<VirtualFile> filter) {
        return new FilterScope(project, displayName, description, filter);
    }


    /** The host's scopes print what they cover: a scope made alike prints alike. */
    private static final class FilterScope extends GlobalSearchScope {
        private final String name;
        private final String description;
        private final Predicate<VirtualFile> filter;

        FilterScope(Project project, String name, Predicate<VirtualFile> filter) {
            this(project, name, name, filter);
        }

        FilterScope(Project project, String name, String description, Predicate<VirtualFile> filter) {
            super(project);
            this.name = name;
            this.description = description;
            this.filter = filter;
        }

        @Override
        public String toString() {
            return description;
        }

        @Override
        public boolean contains(VirtualFile file) {
            return file != null && filter.test(file);
        }

        @Override
        public String getDisplayName() {
            return name;
        }
    }

    public boolean accept(VirtualFile file) {
        return contains(file);
    }
}
