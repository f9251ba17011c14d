// Stand-in for the IntelliJ Platform's FileContextUtil: the element a file made from text (an injection, a fragment) stands in.
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class FileContextUtil {
    public static final Key<PsiElement> INJECTED_IN_ELEMENT = Key.create("injectedIn");

    private FileContextUtil() {
    }

    public static PsiElement getFileContext(PsiFile file) {
        return file == null ? null : file.getUserData(INJECTED_IN_ELEMENT);
    }
}
