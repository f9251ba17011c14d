// Stand-in for the IntelliJ Platform's ClsFileImpl: the class file a compiled top-level class comes from. The stand-in
// opens no archives, so its virtual file is the library's jar (none for a JDK class).
package com.intellij.psi.impl.compiled;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCompiledFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPackageStatement;

public class ClsFileImpl extends ClsElementImpl implements PsiJavaFile, PsiCompiledFile {
    private final ClsClassImpl aClass;
    private final VirtualFile file;

    ClsFileImpl(PsiManager manager, ClsClassImpl aClass, VirtualFile file) {
        super(manager);
        this.aClass = aClass;
        this.file = file;
    }

    @Override
    public String getName() {
        return aClass.getName() + ".class";
    }

    @Override
    public PsiElement setName(String name) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public VirtualFile getVirtualFile() {
        return file;
    }

    /**
     * Gives null here, unlike the IntelliJ Platform, where a class file has a directory inside its
     * jar.
     */
    @Override
    public PsiDirectory getContainingDirectory() {
        return null;
    }

    @Override
    public PsiDirectory getParent() {
        return null;
    }

    @Override
    public PsiFile getContainingFile() {
        return this;
    }

    /**
     * Gives null in this stub, unlike the IntelliJ Platform, where a file always has a view
     * provider.
     */
    @Override
    public FileViewProvider getViewProvider() {
        return null;
    }

    @Override
    public long getModificationStamp() {
        return 0;
    }

    @Override
    public PsiClass[] getClasses() {
        return new PsiClass[]{aClass};
    }

    @Override
    public PsiElement[] getChildren() {
        return getClasses();
    }

    @Override
    public String getPackageName() {
        String name = aClass.node().name;
        int slash = name.lastIndexOf('/');
        return slash < 0 ? "" : name.substring(0, slash).replace('/', '.');
    }

    @Override
    public void setPackageName(String packageName) {
        throw new UnsupportedOperationException("A compiled class cannot change");
    }

    @Override
    public PsiPackageStatement getPackageStatement() {
        return null;
    }

    @Override
    public PsiImportList getImportList() {
        return null;
    }

    @Override
    public boolean importClass(PsiClass aClass) {
        return false;
    }

    @Override
    public PsiFile getDecompiledPsiFile() {
        return null;
    }

    @Override
    public String toString() {
        return "PsiFile:" + getName();
    }
}
