// Stand-in for the IntelliJ Platform's PackageScope: the files of a Java package (and its subpackages).
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiPackage;

public class PackageScope extends GlobalSearchScope {
    private final PsiPackage aPackage;
    private final boolean includeSubpackages;

    /**
     * includeLibraries is ignored; IntelliJ leaves library files out when it is false.
     */
    public PackageScope(PsiPackage aPackage, boolean includeSubpackages, boolean includeLibraries) {
        super(aPackage.getProject());
        this.aPackage = aPackage;
        this.includeSubpackages = includeSubpackages;
    }

    public static GlobalSearchScope packageScope(PsiPackage aPackage, boolean includeSubpackages) {
        return new PackageScope(aPackage, includeSubpackages, true);
    }

    @Override
    public boolean contains(VirtualFile file) {
        for (PsiDirectory dir : aPackage.getDirectories()) {
            String path = dir.getVirtualFile().getPath();
            VirtualFile parent = file.getParent();
            if (includeSubpackages ? (file.getPath() + "/").startsWith(path + "/") : parent != null && parent.getPath().equals(path)) return true;
        }
        return false;
    }

    @Override
    public String getDisplayName() {
        return "Package " + aPackage.getQualifiedName();
    }
}
