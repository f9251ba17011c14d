// Stand-in for the IntelliJ Platform's JavaPsiFacadeImpl: finds classes by name in the project's source folders
// (a.b.C in a/b/C.java), in the jars of the modules' libraries that the scope holds, and JDK classes on the running JDK.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.impl.compiled.LibraryClasses;
import com.intellij.psi.impl.file.PsiPackageImpl;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JavaPsiFacadeImpl extends JavaPsiFacade {
    private final Project project;
    private final PsiElementFactory elementFactory;

    public JavaPsiFacadeImpl(Project project) {
        this.project = project;
        this.elementFactory = new PsiElementFactoryImpl(project);
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public PsiElementFactory getElementFactory() {
        return elementFactory;
    }

    /** The source folders: the project's, else its content roots. */
    public List<VirtualFile> sourceRoots() {
        Set<VirtualFile> roots = new LinkedHashSet<>();
        try {
            ProjectRootManager manager = ProjectRootManager.getInstance(project);
            roots.addAll(List.of(manager.getContentSourceRoots()));
            if (roots.isEmpty()) roots.addAll(List.of(manager.getContentRoots()));
        } catch (RuntimeException noRoots) {
            // no root model: the base folder only
        }
        if (roots.isEmpty() && project.getBaseDir() != null) roots.add(project.getBaseDir());
        return new ArrayList<>(roots);
    }

    @Override
    public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
        PsiClass[] found = findClasses(qualifiedName, scope);
        return found.length == 0 ? null : found[0];
    }

    @Override
    public PsiClass[] findClasses(String qualifiedName, GlobalSearchScope scope) {
        if (qualifiedName == null || qualifiedName.isEmpty()) return PsiClass.EMPTY_ARRAY;
        List<PsiClass> result = new ArrayList<>();
        String[] parts = qualifiedName.split("\\.");
        for (VirtualFile root : sourceRoots()) {
            VirtualFile dir = root;
            for (int i = 0; i < parts.length && dir != null; i++) {
                // A class is found only in a file named after its top-level class, so a second
                // top-level class in a file is missed; the platform finds it through its index.
                VirtualFile file = dir.findChild(parts[i] + ".java");
                if (file != null && !file.isDirectory()) {
                    PsiClass found = classIn(file, parts, i);
                    if (found != null && (scope == null || scope.contains(file))) result.add(found);
                }
                dir = dir.findChild(parts[i]);
                if (dir != null && !dir.isDirectory()) dir = null;
            }
        }
        result.addAll(LibraryClasses.getInstance(project).findClasses(qualifiedName, scope));
        // JDK classes are tried only when nothing else matched, so a project or library class of
        // that name hides the JDK one; the platform returns every match in the scope.
        if (result.isEmpty()) {
            PsiClass jdk = LibraryClasses.getInstance(project).findJdkClass(qualifiedName);
            if (jdk != null) result.add(jdk);
        }
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    private PsiClass classIn(VirtualFile file, String[] parts, int topIndex) {
        PsiFile psi = PsiManager.getInstance(project).findFile(file);
        if (!(psi instanceof PsiJavaFile)) return null;
        String pkg = String.join(".", java.util.Arrays.copyOfRange(parts, 0, topIndex));
        if (!pkg.equals(((PsiJavaFile) psi).getPackageName())) return null;
        PsiClass current = null;
        for (PsiClass top : ((PsiJavaFile) psi).getClasses()) {
            if (parts[topIndex].equals(top.getName())) current = top;
        }
        for (int i = topIndex + 1; i < parts.length && current != null; i++) current = current.findInnerClassByName(parts[i], false);
        return current;
    }

    @Override
    public PsiPackage findPackage(String qualifiedName) {
        PsiPackageImpl pkg = new PsiPackageImpl(PsiManager.getInstance(project), this, qualifiedName == null ? "" : qualifiedName);
        return qualifiedName == null || qualifiedName.isEmpty() || pkg.getDirectories().length > 0
                || LibraryClasses.getInstance(project).hasPackage(qualifiedName) ? pkg : null;
    }
}
