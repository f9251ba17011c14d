// Stand-in for the IntelliJ Platform's CreateFileFromTemplateAction: creates a file from a template and opens it.
package com.intellij.ide.actions;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Properties;

public final class CreateFileFromTemplateAction {
    private static final Logger LOG = Logger.getInstance(CreateFileFromTemplateAction.class);

    /**
     * With a private constructor nothing can extend this class, so only the static helper is kept.
     * In the IntelliJ Platform it is an abstract action that plugins subclass.
     */
    private CreateFileFromTemplateAction() {
    }

    public static @Nullable PsiFile createFileFromTemplate(@NotNull String name, @NotNull FileTemplate template,
                                                           @NotNull PsiDirectory dir, @Nullable String defaultTemplateProperty,
                                                           boolean openFile) {
        Project project = dir.getProject();
        Properties properties = FileTemplateManager.getInstance(project).getDefaultProperties();
        if (defaultTemplateProperty != null) properties.setProperty(defaultTemplateProperty, name);
        try {
            PsiElement element = FileTemplateUtil.createFromTemplate(template, name, properties, dir);
            PsiFile file = element.getContainingFile();
            if (openFile && file != null && file.getVirtualFile() != null) {
                FileEditorManager.getInstance(project).openFile(file.getVirtualFile(), true);
            }
            return file;
        } catch (Exception e) {
            LOG.warn("Cannot create " + name + " from template " + template.getName(), e);
            return null;
        }
    }
}
