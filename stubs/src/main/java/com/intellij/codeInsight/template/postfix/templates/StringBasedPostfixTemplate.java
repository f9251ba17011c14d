// Stand-in for the IntelliJ Platform's StringBasedPostfixTemplate: a postfix template given as template text.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import java.util.List;

public abstract class StringBasedPostfixTemplate extends PostfixTemplate {
    private final PostfixTemplateExpressionSelector selector;

    protected StringBasedPostfixTemplate(String name, String example, PostfixTemplateExpressionSelector selector,
                                         PostfixTemplateProvider provider) {
        super(null, name, example, provider);
        this.selector = selector;
    }

    public abstract String getTemplateString(PsiElement element);

    public void setVariables(Template template, PsiElement element) {
    }

    protected PsiElement getElementToRemove(PsiElement expr) {
        return expr;
    }

    @Override
    public boolean isApplicable(PsiElement context, Document copyDocument, int newOffset) {
        return selector.hasExpression(context, copyDocument, newOffset);
    }

    protected void prepareAndExpandForChooseExpression(PsiElement expression, Editor editor) {
        expandForChooseExpression(expression, editor);
    }

    /** Replaces the expression by the template text, the expression standing for $expr$. */
    public void expandForChooseExpression(PsiElement expression, Editor editor) {
        String text = getTemplateString(expression);
        if (text == null) return;
        // $expr$ is replaced in the text, so it is no variable and reformatting stays off; the
        // platform adds expr as a variable and turns reformatting on.
        Template template = TemplateManager.getInstance(expression.getProject()).createTemplate("", "", text.replace("$expr$", expression.getText()));
        setVariables(template, expression);
        PsiElement toRemove = getElementToRemove(expression);
        int offset = toRemove.getTextRange().getStartOffset();
        editor.getDocument().deleteString(offset, toRemove.getTextRange().getEndOffset());
        editor.getCaretModel().moveToOffset(offset);
        TemplateManager.getInstance(expression.getProject()).startTemplate(editor, template);
    }

    @Override
    public void expand(PsiElement context, Editor editor) {
        List<PsiElement> expressions = selector.getExpressions(context, editor.getDocument(), editor.getCaretModel().getOffset());
        // Takes the first expression without asking; the platform lets the user choose among
        // several.
        if (!expressions.isEmpty()) prepareAndExpandForChooseExpression(expressions.get(0), editor);
    }
}
