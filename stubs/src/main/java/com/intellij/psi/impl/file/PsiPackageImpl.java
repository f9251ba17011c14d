// Stand-in for the IntelliJ Platform's PsiPackageImpl: a Java package as the folders of that name in the source roots
// and the classes of the library jars in it.
package com.intellij.psi.impl.file;

import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.impl.JavaPsiFacadeImpl;
import com.intellij.psi.impl.compiled.LibraryClasses;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PsiPackageImpl extends PsiElementBase implements PsiPackage {
    private final PsiManager manager;
    private final JavaPsiFacadeImpl facade;
    private final String qualifiedName;

    public PsiPackageImpl(PsiManager manager, JavaPsiFacadeImpl facade, String qualifiedName) {
        this.manager = manager;
        this.facade = facade;
        this.qualifiedName = qualifiedName;
    }

    @Override
    public PsiManager getManager() {
        return manager;
    }

    @Override
    public com.intellij.lang.Language getLanguage() {
        return JavaLanguage.INSTANCE;
    }

    /** The stand-in reads no package-info.java: a package has no modifier list. */
    @Override
    public com.intellij.psi.PsiModifierList getModifierList() {
        return null;
    }

    @Override
    public String getQualifiedName() {
        return qualifiedName;
    }

    @Override
    public String getName() {
        return qualifiedName.isEmpty() ? null : qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
    }

    @Override
    public PsiElement setName(String name) {
        throw new UnsupportedOperationException("Renaming a package is not supported by this stand-in");
    }

    @Override
    public PsiElement getParent() {
        return getParentPackage();
    }

    @Override
    public PsiDirectory[] getDirectories() {
        return getDirectories(null);
    }

    @Override
    public PsiDirectory[] getDirectories(GlobalSearchScope scope) {
        List<PsiDirectory> result = new ArrayList<>();
        for (VirtualFile root : facade.sourceRoots()) {
            VirtualFile dir = qualifiedName.isEmpty() ? root : root.findFileByRelativePath(qualifiedName.replace('.', '/'));
            // Only the facade's source roots are searched, so folders of the package that sit in
            // library roots are never returned, unlike the platform's package index.
            if (dir != null && dir.isDirectory() && (scope == null || scope.contains(dir))) result.add(manager.findDirectory(dir));
        }
        return result.toArray(PsiDirectory.EMPTY_ARRAY);
    }

    @Override
    public PsiClass[] getClasses() {
        return getClasses(null);
    }

    @Override
    public PsiClass[] getClasses(GlobalSearchScope scope) {
        List<PsiClass> result = new ArrayList<>();
        for (PsiDirectory dir : getDirectories(scope)) {
            for (PsiFile file : dir.getFiles()) {
                if (file instanceof PsiJavaFile) result.addAll(List.of(((PsiJavaFile) file).getClasses()));
            }
        }
        result.addAll(LibraryClasses.getInstance(manager.getProject()).packageClasses(qualifiedName, scope));
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public PsiPackage[] getSubPackages() {
        Set<String> names = new LinkedHashSet<>();
        for (PsiDirectory dir : getDirectories()) {
            for (PsiDirectory sub : dir.getSubdirectories()) names.add(sub.getName());
        }
        names.addAll(LibraryClasses.getInstance(manager.getProject()).subPackages(qualifiedName, null));
        List<PsiPackage> result = new ArrayList<>();
        for (String name : names) result.add(new PsiPackageImpl(manager, facade, qualifiedName.isEmpty() ? name : qualifiedName + "." + name));
        return result.toArray(PsiPackage.EMPTY_ARRAY);
    }

    @Override
    public PsiPackage getParentPackage() {
        if (qualifiedName.isEmpty()) return null;
        int dot = qualifiedName.lastIndexOf('.');
        return new PsiPackageImpl(manager, facade, dot < 0 ? "" : qualifiedName.substring(0, dot));
    }

    @Override
    public boolean isValid() {
        // Always true, even for a name with no folders or classes; the platform's package stays
        // valid only while it still exists in the project.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PsiPackageImpl && ((PsiPackageImpl) o).qualifiedName.equals(qualifiedName);
    }

    @Override
    public int hashCode() {
        return qualifiedName.hashCode();
    }

    @Override
    public String toString() {
        return "PsiPackage:" + qualifiedName;
    }
}
