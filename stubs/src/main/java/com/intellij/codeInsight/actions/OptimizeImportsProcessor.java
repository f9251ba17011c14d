// Stand-in for the IntelliJ Platform's OptimizeImportsProcessor: drops repeated imports of a file.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.JavaCodeStyleManager;

public class OptimizeImportsProcessor {
    private final Project project;
    private final PsiFile file;

    public OptimizeImportsProcessor(Project project, PsiFile file) {
        this.project = project;
        this.file = file;
    }

    public void run() {
        if (file != null) JavaCodeStyleManager.getInstance(project).optimizeImports(file);
    }

    public void runWithoutProgress() {
        run();
    }
}
