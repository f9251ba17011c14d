// Stand-in for the IntelliJ Platform's PsiDirectory: a folder on disk as PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiDirectory extends PsiFileSystemItem {
    PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

    @Override
    VirtualFile getVirtualFile();

    PsiDirectory getParentDirectory();

    @Override
    PsiDirectory getParent();

    PsiDirectory[] getSubdirectories();

    PsiFile[] getFiles();

    PsiDirectory findSubdirectory(String name);

    PsiFile findFile(String name);

    PsiDirectory createSubdirectory(String name);

    PsiFile createFile(String name);

    void checkCreateFile(String name);

    void checkCreateSubdirectory(String name);
}
