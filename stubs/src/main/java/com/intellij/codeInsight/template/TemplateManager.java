// Stand-in for the IntelliJ Platform's TemplateManager: creates templates and inserts them into editors.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public abstract class TemplateManager {
    public static TemplateManager getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, TemplateManager.class, TemplateManagerImpl::new);
    }

    public abstract Template createTemplate(String key, String group);

    public abstract Template createTemplate(String key, String group, String text);

    public abstract void startTemplate(Editor editor, Template template);

    public abstract void startTemplate(Editor editor, Template template, TemplateEditingListener listener);

    public abstract void startTemplate(Editor editor, String selectionString, Template template);

    public abstract void finishTemplate(Editor editor);
}
