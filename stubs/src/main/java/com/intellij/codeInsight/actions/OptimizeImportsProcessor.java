// Stand-in for the IntelliJ Platform's OptimizeImportsProcessor: drops repeated imports of a file.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.JavaCodeStyleManager;

public class OptimizeImportsProcessor {
    private final Project project;
    private final PsiFile[] files;
    private final Runnable postRunnable;

    public OptimizeImportsProcessor(Project project, PsiFile file) {
        this(project, new PsiFile[]{file}, null);
    }

    /** Optimizes the imports of the files, then runs the post-runnable. */
    public OptimizeImportsProcessor(Project project, PsiFile[] files, Runnable postRunnable) {
        this.project = project;
        this.files = files;
        this.postRunnable = postRunnable;
    }

    public void run() {
        for (PsiFile file : files) {
            // Every file goes to the Java code style manager, without a write command, while the
            // platform picks each language's import optimizer.
            if (file != null) JavaCodeStyleManager.getInstance(project).optimizeImports(file);
        }
        if (postRunnable != null) postRunnable.run();
    }

    public void runWithoutProgress() {
        run();
    }
}
