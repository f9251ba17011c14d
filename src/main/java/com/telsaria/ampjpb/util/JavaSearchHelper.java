/*
 * Finds files with a given name in every directory of a Java package and keeps only those of the
 * requested PSI type. When the starting file is in the project, the search is narrowed to its
 * module with dependencies and libraries. Otherwise the whole project scope is searched.
 */
package com.telsaria.ampjpb.util;

import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collections;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class JavaSearchHelper {
    @NotNull
    public static <T> List<T> findFiles(Project project, @NotNull PsiFile searchFrom, @NotNull String fileName,
                                        @NotNull String packageName, @NotNull Class<T> fileType) {
        PsiPackage psiPackage = JavaPsiFacade.getInstance(project).findPackage(packageName);
        // An unknown package gives an empty list rather than null.
        if (psiPackage == null) {
            return Collections.emptyList();
        }
        com.intellij.openapi.module.Module module = null;
        if (searchFrom.getManager().isInProject(searchFrom)) {
            module = ModuleUtilCore.findModuleForPsiElement(searchFrom);
        }
        GlobalSearchScope scope = module != null ? module.getModuleWithDependenciesAndLibrariesScope(true) : GlobalSearchScope.allScope(project);


        // findFile gives null for a directory without the file, and select keeps only instances of
        // fileType, so those nulls are dropped along with files of other types.
        return StreamEx.of(psiPackage.getDirectories(scope))
                .map(dir -> dir.findFile(fileName))
                .select(fileType)
                .toImmutableList();
    }
}
