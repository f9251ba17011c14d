/*
 * Resolves virtual files against the project's module source roots and reads their contents. Roots
 * are gathered module by module, with resource roots included on request. findSourceRoot picks the
 * first root that contains or equals a path, and getRelativePathToSourceRoot builds the path
 * relative to that root.
 */
package com.telsaria.ampjpb.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.ProjectScope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes;
import org.jetbrains.jps.model.java.JavaResourceRootType;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public class JpbVfsUtil {
    @Nullable
    public static VirtualFile findRelativeFile(@Nullable VirtualFile base, @NotNull String path) {
        // Backslashes become forward slashes before splitting, so a\b/c.xml is looked up as the
        // segments a, b and c.xml under base.
        return VfsUtil.findRelativeFile(base, path.replace('\\', '/').split("/"));
    }

    @Nullable
    public static String getRelativePathToSourceRoot(Project project, @NotNull VirtualFile file,
                                                     @Nullable String defaultValue) {
        // Resource roots are included, so a file in a resources folder also gets a root-relative
        // path; with no matching root or relative path the caller's default is returned.
        VirtualFile sourceRoot = findSourceRoot(file.getPath(), project, true);
        if (sourceRoot != null) {
            String relativePath = VfsUtil.getRelativePath(file, sourceRoot);
            return relativePath == null ? defaultValue : relativePath;
        }
        return defaultValue;
    }

    public static String readString(VirtualFile file) {
        try {
            return new String(VfsUtil.loadBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers declare nothing but still see the
            // failure.
            throw new RuntimeException(e);
        }
    }

    public static boolean isProjectFile(PsiElement element) {
        // The original element's file is used, so an element that stands for another resolves to
        // that element's file before the scope check.
        return isProjectFile(element.getProject(), element.getOriginalElement().getContainingFile().getVirtualFile());
    }

    public static boolean isProjectFile(Project project, @NotNull VirtualFile virtualFile) {
        return ProjectScope.getProjectScope(project).accept(virtualFile);
    }

    @Nullable
    public static VirtualFile findSourceRoot(String childPath, Project project, boolean includeResource) {
        // The first match wins, in module order; the strict ancestor test combined with the
        // equality test lets a root path count as its own root.
        return StreamEx.of(getAllSourceRoots(project, includeResource))
                .findFirst(rootFile -> FileUtil.isAncestor(rootFile.getPath(), childPath, true)
                        || FileUtil.pathsEqual(rootFile.getPath(), childPath))
                .orElse(null);
    }

    public static List<VirtualFile> getAllSourceRoots(Project project, boolean includeResource) {
        Set<JpsModuleSourceRootType<?>> rootTypes = new HashSet<>();
        if (includeResource) {
            rootTypes.add(JavaResourceRootType.RESOURCE);
        }
        rootTypes.addAll(JavaModuleSourceRootTypes.SOURCES);

        return getProjectSourceRoots(project, rootTypes);
    }


    public static List<VirtualFile> getProjectSourceRoots(Project project, @NotNull Set<JpsModuleSourceRootType<?>> rootTypes) {
        List<VirtualFile> result = new ArrayList<>();

        ModuleManager moduleManager = ModuleManager.getInstance(project);
        // Roots are appended in the order ModuleManager lists modules, and that order decides
        // which root findSourceRoot returns first.
        for (Module module : moduleManager.getModules()) {
            result.addAll(getModuleSourceRoots(module, rootTypes));
        }

        return result;
    }

    public static List<VirtualFile> getModuleSourceRoots(Module module, @NotNull Set<JpsModuleSourceRootType<?>> rootTypes) {
        return ModuleRootManager.getInstance(module).getSourceRoots(rootTypes);
    }
}
