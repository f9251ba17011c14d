// Stand-in for the IntelliJ Platform's TargetDirectory: a directory a create-file fix may create its file in.
package com.intellij.codeInsight.daemon.quickFix;

import com.intellij.psi.PsiDirectory;

public class TargetDirectory {
    private final PsiDirectory directory;

    public TargetDirectory(PsiDirectory directory) {
        this.directory = directory;
    }

    public PsiDirectory getDirectory() {
        return directory;
    }
}
