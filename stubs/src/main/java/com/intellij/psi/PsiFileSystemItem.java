// Stand-in for the IntelliJ Platform's PsiFileSystemItem: a file or a directory as PSI.
package com.intellij.psi;

import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends PsiNamedElement, NavigationItem {
    boolean isDirectory();

    VirtualFile getVirtualFile();

    @Override
    PsiFileSystemItem getParent();

    @Override
    String getName();
}
