// Part of the PSI stand-in: the Java files and classes of the project's source folders, walked for searches.
package com.intellij.psi.impl.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.JavaPsiFacadeImpl;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ProjectJavaFiles {
    private ProjectJavaFiles() {
    }

    /** The .java files under the source folders (or the project folder) that the scope contains. */
    public static List<PsiJavaFile> files(Project project, SearchScope scope) {
        Set<VirtualFile> seen = new LinkedHashSet<>();
        JavaPsiFacade facade = JavaPsiFacade.getInstance(project);
        if (facade instanceof JavaPsiFacadeImpl) {
            for (VirtualFile root : ((JavaPsiFacadeImpl) facade).sourceRoots()) collect(root, seen);
        }
        List<PsiJavaFile> result = new ArrayList<>();
        PsiManager manager = PsiManager.getInstance(project);
        for (VirtualFile file : seen) {
            if (scope != null && !scope.contains(file)) continue;
            PsiFile psi = manager.findFile(file);
            if (psi instanceof PsiJavaFile) result.add((PsiJavaFile) psi);
        }
        return result;
    }

    private static void collect(VirtualFile dir, Set<VirtualFile> into) {
        collect(dir, into, true);
    }

    private static void collect(VirtualFile dir, Set<VirtualFile> into, boolean java) {
        VirtualFile[] children = dir.getChildren();
        if (children == null) return;
        for (VirtualFile child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                // Folders whose names start with a dot, or that are named target, build or
                // node_modules, are never walked, whatever the scope; the platform's searches go
                // by its project index instead.
                if (!name.startsWith(".") && !name.equals("target") && !name.equals("build") && !name.equals("node_modules")) collect(child, into, java);
            } else if (name.endsWith(".java") == java) {
                into.add(child);
            }
        }
    }

    /** The other (not .java, not binary) files under the source folders that the scope contains, as the word index sees them. */
    public static List<PsiFile> otherFiles(Project project, SearchScope scope) {
        Set<VirtualFile> seen = new LinkedHashSet<>();
        JavaPsiFacade facade = JavaPsiFacade.getInstance(project);
        if (facade instanceof JavaPsiFacadeImpl) {
            for (VirtualFile root : ((JavaPsiFacadeImpl) facade).sourceRoots()) collect(root, seen, false);
        }
        List<PsiFile> result = new ArrayList<>();
        PsiManager manager = PsiManager.getInstance(project);
        for (VirtualFile file : seen) {
            if (scope != null && !scope.contains(file) || file.getFileType().isBinary()) continue;
            PsiFile psi = manager.findFile(file);
            if (psi != null) result.add(psi);
        }
        return result;
    }

    /** Every class declared in those files, nested ones included. */
    public static List<PsiClass> classes(Project project, SearchScope scope) {
        List<PsiClass> result = new ArrayList<>();
        for (PsiJavaFile file : files(project, scope)) result.addAll(PsiTreeUtil.findChildrenOfType(file, PsiClass.class));
        result.removeIf(c -> c instanceof com.intellij.psi.PsiTypeParameter);
        return result;
    }
}
