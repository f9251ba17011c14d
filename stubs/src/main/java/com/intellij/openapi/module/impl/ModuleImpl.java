// Stand-in for the IntelliJ Platform's module: a named content root of a project with its own services.
package com.intellij.openapi.module.impl;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.serviceContainer.ComponentManagerImpl;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public class ModuleImpl extends ComponentManagerImpl implements Module {
    private final String name;
    private final Project project;
    private final Path contentRoot;
    private String moduleTypeName = com.intellij.openapi.module.StdModuleTypes.JAVA.getId();

    public ModuleImpl(@NotNull String name, @NotNull Project project, @NotNull Path contentRoot) {
        super((ComponentManagerImpl) project);
        this.name = name;
        this.project = project;
        this.contentRoot = contentRoot;
        registerService("com.intellij.openapi.roots.ModuleRootManager", "com.intellij.openapi.roots.impl.ModuleRootManagerImpl");
    }

    /** The type the host made the module with (a Java module unless set otherwise). */
    @Override
    public String getModuleTypeName() {
        return moduleTypeName;
    }

    public void setModuleTypeName(String moduleTypeName) {
        this.moduleTypeName = moduleTypeName;
    }

    /** The folder the module was made for. */
    public @NotNull Path getContentRoot() {
        return contentRoot;
    }

    @Override
    protected Service.Level getServiceLevel() {
        return null;
    }

    @Override
    protected @NotNull ClassLoader getServiceClassLoader() {
        return project.getClass().getClassLoader();
    }

    @Override
    protected @NotNull String getStateStoreKey() {
        return "MODULE:" + contentRoot;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull Project getProject() {
        return project;
    }

    @Override
    public @NotNull Path getModuleNioFile() {
        return contentRoot.resolve(name + ".iml");
    }

    @Override
    public @NotNull String getModuleFilePath() {
        return getModuleNioFile().toString().replace('\\', '/');
    }

    /**
     * The files of this module's content, or only its source roots (all, production or test). The scopes with
     * dependencies add the modules it depends on (a Gradle test source set's main one), those with libraries the jars
     * of the module's libraries.
     */
    private @NotNull GlobalSearchScope scope(@NotNull String name, boolean sourcesOnly, boolean production, boolean tests) {
        String description = name + (sourcesOnly ? "" : tests ? "" : " without tests");
        return GlobalSearchScope.filtered(project, name, description, file -> {
            ProjectFileIndex index = ProjectFileIndex.getInstance(project);
            if (index.getModuleForFile(file) != this) return false;
            if (!sourcesOnly) return tests || !index.isInTestSourceContent(file);
            boolean test = index.isInTestSourceContent(file);
            return index.isInSourceContent(file) && (test ? tests : production);
        });
    }

    @Override
    public @NotNull GlobalSearchScope getModuleScope() {
        return getModuleScope(true);
    }

    @Override
    public @NotNull GlobalSearchScope getModuleScope(boolean includeTests) {
        return scope("Module '" + name + "'", false, true, includeTests);
    }

    /** The files of the module and of the modules it depends on. */
    private @NotNull GlobalSearchScope withDependencies(@NotNull String name, boolean includeTests) {
        GlobalSearchScope moduleScope = getModuleScope(includeTests);
        com.intellij.openapi.module.Module[] dependencies = com.intellij.openapi.roots.ModuleRootManager.getInstance(this).getDependencies();
        if (dependencies.length == 0) return moduleScope;
        java.util.List<GlobalSearchScope> scopes = new java.util.ArrayList<>(java.util.List.of(moduleScope));
        for (com.intellij.openapi.module.Module dependency : dependencies) scopes.add(dependency.getModuleScope(includeTests));
        return GlobalSearchScope.filtered(project, name, name + (includeTests ? "" : " without tests"),
                file -> scopes.stream().anyMatch(scope -> scope.contains(file)));
    }

    /** The module's files, those of the modules it depends on and the jars of its libraries (the test ones too, or not). */
    private @NotNull GlobalSearchScope withLibraries(@NotNull String name, boolean includeTests) {
        GlobalSearchScope moduleScope = withDependencies(name, includeTests);
        com.intellij.openapi.roots.ModuleRootManager roots = com.intellij.openapi.roots.ModuleRootManager.getInstance(this);
        if (!(roots instanceof com.intellij.openapi.roots.impl.ModuleRootManagerImpl)) return moduleScope;
        com.intellij.openapi.roots.impl.ModuleRootManagerImpl rootsImpl = (com.intellij.openapi.roots.impl.ModuleRootManagerImpl) roots;
        return GlobalSearchScope.filtered(project, name, name + (includeTests ? "" : " without tests"),
                file -> moduleScope.contains(file) || rootsImpl.libraryRoots(includeTests).contains(file));
    }

    @Override
    public @NotNull GlobalSearchScope getModuleWithLibrariesScope() {
        // Includes the modules this one depends on, through withLibraries, unlike the platform's
        // scope of the same name, which holds only the module and its libraries.
        return withLibraries("Module '" + name + "' with libraries", true);
    }

    @Override
    public @NotNull GlobalSearchScope getModuleWithDependenciesScope() {
        return withDependencies("Module '" + name + "' with dependencies", true);
    }

    @Override
    public @NotNull GlobalSearchScope getModuleWithDependenciesAndLibrariesScope(boolean includeTests) {
        return withLibraries("Module '" + name + "' with dependencies and libraries", includeTests);
    }

    @Override
    public @NotNull GlobalSearchScope getModuleProductionSourceScope() {
        return scope("Module '" + name + "' production sources", true, true, false);
    }

    @Override
    public @NotNull GlobalSearchScope getModuleTestSourceScope() {
        return scope("Module '" + name + "' test sources", true, false, true);
    }

    @Override
    public @NotNull GlobalSearchScope getModuleTestsWithDependentsScope() {
        // Only this module's own test sources; the platform's scope also takes in the tests of the
        // modules that depend on this one.
        return getModuleTestSourceScope();
    }

    @Override
    public String toString() {
        return "Module: '" + name + "'";
    }
}
