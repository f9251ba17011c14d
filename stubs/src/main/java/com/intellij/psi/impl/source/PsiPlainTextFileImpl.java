// Stand-in for the IntelliJ Platform's PsiPlainTextFileImpl: a file read as plain text.
package com.intellij.psi.impl.source;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiPlainTextFile;

public class PsiPlainTextFileImpl extends PsiFileImpl implements PsiPlainTextFile {
    public PsiPlainTextFileImpl(FileViewProvider viewProvider) {
        super(viewProvider);
    }
}
