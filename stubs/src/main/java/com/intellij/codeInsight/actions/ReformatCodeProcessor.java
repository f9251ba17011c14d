// Stand-in for the IntelliJ Platform's ReformatCodeProcessor: formats a file (or a module's files) with the code style manager.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;

public class ReformatCodeProcessor {
    private final Project project;
    private final PsiFile file;

    public ReformatCodeProcessor(PsiFile file, boolean processChangedTextOnly) {
        this.project = file.getProject();
        this.file = file;
    }

    public ReformatCodeProcessor(Project project, PsiFile file, com.intellij.openapi.util.TextRange range, boolean processChangedTextOnly) {
        this.project = project;
        this.file = file;
    }

    public ReformatCodeProcessor(Project project, Module module, boolean processChangedTextOnly) {
        this.project = project;
        this.file = null;
    }

    public void run() {
        if (file != null) CodeStyleManager.getInstance(project).reformat(file);
    }

    public void runWithoutProgress() {
        run();
    }
}
