/*
 * Finds or creates the directory chain for a Java package under a source root, and looks up a
 * module's resources directory. The public entry point wraps the directory walk in a write command
 * so that folders can be created. Code that already holds the write lock calls the walk directly.
 */
package com.telsaria.ampjpb.util;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.util.concurrency.annotations.RequiresWriteLock;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes;

public class DirectoryUtil {

    @NotNull
    public static PsiDirectory findOrCreatePackageDirectory(@NotNull PsiDirectory sourceRoot, @NotNull String packageFqn) {
        // A blank package name resolves to the root itself, so no write command is started.
        if (StringUtils.isBlank(packageFqn)) {
            return sourceRoot;
        }
        return WriteCommandAction.runWriteCommandAction(sourceRoot.getProject(),
                (Computable<PsiDirectory>) () -> DirectoryUtil.findOrCreatePackageDirectoryWriteLockAware(sourceRoot, packageFqn));
    }

    @NotNull
    @RequiresWriteLock
    public static PsiDirectory findOrCreatePackageDirectoryWriteLockAware(@NotNull PsiDirectory sourceRoot, @NotNull String packageFqn) {
        // Blank segments are dropped, so "com..app" and ".com.app" walk the same path as
        // "com.app". A name with no non-blank segment leaves the root as the result.
        List<String> parts = Arrays.stream(packageFqn.split("\\."))
                .filter(StringUtils::isNotBlank)
                .toList();
        PsiDirectory directory = sourceRoot;
        for (String part : parts) {
            // Each step reuses an existing subdirectory and creates only the missing ones. For
            // "com.app" under a root that holds only com, app is created inside com.
            PsiDirectory subdirectory = directory.findSubdirectory(part);
            if (subdirectory == null) {
                subdirectory = directory.createSubdirectory(part);
            }
            directory = subdirectory;
        }
        return directory;
    }

    @Nullable
    public static PsiDirectory findResourcesForModule(Project project, Module module) {
        PsiManager psiManager = PsiManager.getInstance(project);
        // Takes the first resource root that maps to a PSI directory, in the order the module
        // reports its roots. Returns null when no root maps.
        Optional<PsiDirectory> resourcesDir = ModuleRootManager.getInstance(module)
                .getSourceRoots(JavaModuleSourceRootTypes.RESOURCES).stream()
                .map(psiManager::findDirectory)
                .filter(Objects::nonNull).findFirst();
        return resourcesDir.orElse(null);
    }
}
