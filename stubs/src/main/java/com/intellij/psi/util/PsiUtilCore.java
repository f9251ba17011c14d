// Stand-in for the IntelliJ Platform's PsiUtilCore: files, element types and elements at offsets.
package com.intellij.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.tree.IElementType;

public class PsiUtilCore {
    public static VirtualFile getVirtualFile(PsiElement element) {
        if (element == null || !element.isValid()) return null;
        if (element instanceof PsiFileSystemItem) return ((PsiFileSystemItem) element).getVirtualFile();
        PsiFile file = element.getContainingFile();
        return file == null ? null : file.getOriginalFile().getVirtualFile();
    }

    public static IElementType getElementType(PsiElement element) {
        ASTNode node = element == null ? null : element.getNode();
        return node == null ? null : node.getElementType();
    }

    public static IElementType getElementType(ASTNode node) {
        return node == null ? null : node.getElementType();
    }

    public static PsiElement getElementAtOffset(PsiFile file, int offset) {
        PsiElement element = file.findElementAt(offset);
        if (element == null && offset > 0) element = file.findElementAt(offset - 1);
        return element != null ? element : file;
    }

    /**
     * Calls getProject directly with no read action, unlike the platform, which wraps the call in
     * one.
     */
    public static Project getProjectInReadAction(PsiElement element) {
        return element.getProject();
    }

    public static String getName(PsiElement element) {
        if (element instanceof PsiNamedElement) return ((PsiNamedElement) element).getName();
        return element == null ? null : element.toString();
    }
}
