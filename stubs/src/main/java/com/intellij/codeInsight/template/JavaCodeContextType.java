// Stand-in for the IntelliJ Platform's JavaCodeContextType: live template contexts in Java code.
package com.intellij.codeInsight.template;

import com.intellij.lang.java.JavaLanguage;
import com.intellij.psi.PsiElement;

public abstract class JavaCodeContextType extends TemplateContextType {
    protected JavaCodeContextType(String presentableName) {
        super(presentableName);
    }

    @Override
    public boolean isInContext(TemplateActionContext context) {
        PsiElement element = context.getFile() == null ? null : context.getFile().findElementAt(context.getStartOffset());
        return element != null && element.getLanguage() == JavaLanguage.INSTANCE && isInContext(element);
    }

    protected abstract boolean isInContext(PsiElement element);
}
