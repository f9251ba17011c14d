// Stand-in for the IntelliJ Platform's ReformatCodeProcessor: formats a file (or a module's files) with the code style manager.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleManager;

public class ReformatCodeProcessor {
    private final Project project;
    private final PsiFile file;
    private final Module[] modules;

    public ReformatCodeProcessor(PsiFile file, boolean processChangedTextOnly) {
        this(file.getProject(), file, null, processChangedTextOnly);
    }

    /**
     * The range and processChangedTextOnly are ignored, so the whole file is always formatted. The
     * platform's processor can limit itself to the range or to changed lines.
     */
    public ReformatCodeProcessor(Project project, PsiFile file, com.intellij.openapi.util.TextRange range, boolean processChangedTextOnly) {
        this.project = project;
        this.file = file;
        this.modules = new Module[0];
    }

    public ReformatCodeProcessor(Project project, Module module, boolean processChangedTextOnly) {
        this.project = project;
        this.file = null;
        this.modules = new Module[]{module};
    }

    /** Formats every source file of the project's modules. */
    public ReformatCodeProcessor(Project project, boolean processChangedTextOnly) {
        this.project = project;
        this.file = null;
        this.modules = com.intellij.openapi.module.ModuleManager.getInstance(project).getModules();
    }

    public void run() {
        if (file != null) {
            CodeStyleManager.getInstance(project).reformat(file);
            return;
        }
        java.util.List<PsiFile> files = new java.util.ArrayList<>();
        for (Module module : modules) {
            for (com.intellij.openapi.vfs.VirtualFile root : com.intellij.openapi.roots.ModuleRootManager.getInstance(module).getSourceRoots()) {
                collect(root, files);
            }
        }
        com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction(project, () -> {
            for (PsiFile psiFile : files) CodeStyleManager.getInstance(project).reformat(psiFile);
        });
    }

    private void collect(com.intellij.openapi.vfs.VirtualFile dir, java.util.List<PsiFile> files) {
        for (com.intellij.openapi.vfs.VirtualFile child : dir.getChildren()) {
            if (child.isDirectory()) collect(child, files);
            else {
                PsiFile psiFile = com.intellij.psi.PsiManager.getInstance(project).findFile(child);
                if (psiFile != null) files.add(psiFile);
            }
        }
    }

    public void runWithoutProgress() {
        run();
    }
}
