// Stand-in for the IntelliJ Platform's JavaCodeContextType: live template contexts in Java code.
package com.intellij.codeInsight.template;

import com.intellij.lang.java.JavaLanguage;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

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

    /** Declarations: inside a class body, outside any code block. */
    public static class Declaration extends JavaCodeContextType {
        public Declaration() {
            super("Declaration");
        }

        @Override
        protected boolean isInContext(PsiElement element) {
            return PsiTreeUtil.getParentOfType(element, PsiCodeBlock.class) == null
                    && PsiTreeUtil.getParentOfType(element, PsiClass.class) != null;
        }
    }
}
