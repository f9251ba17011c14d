// Stand-in for the IntelliJ Platform's PostfixTemplate: a template applied after an expression (expr.name).
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public abstract class PostfixTemplate {
    private final String id;
    private final String presentableName;
    private final String example;
    private final PostfixTemplateProvider provider;

    protected PostfixTemplate(String id, String name, String example, PostfixTemplateProvider provider) {
        this.id = id;
        this.presentableName = name;
        this.example = example;
        this.provider = provider;
    }

    public String getId() {
        return id;
    }

    public String getPresentableName() {
        return presentableName;
    }

    public String getKey() {
        return "." + presentableName;
    }

    public String getExample() {
        return example;
    }

    public PostfixTemplateProvider getProvider() {
        return provider;
    }

    public boolean startInWriteAction() {
        return true;
    }

    public abstract boolean isApplicable(PsiElement context, Document copyDocument, int newOffset);

    public abstract void expand(PsiElement context, Editor editor);
}
