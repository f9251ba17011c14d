// Stand-in for the IntelliJ Platform's LookupElement: one completion item, its text, presentation and insertion.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;

import java.util.Set;

public abstract class LookupElement extends UserDataHolderBase {
    public static final LookupElement[] EMPTY_ARRAY = new LookupElement[0];

    public abstract String getLookupString();

    public Set<String> getAllLookupStrings() {
        return Set.of(getLookupString());
    }

    public Object getObject() {
        return this;
    }

    public PsiElement getPsiElement() {
        Object o = getObject();
        return o instanceof PsiElement ? (PsiElement) o : null;
    }

    public boolean isValid() {
        PsiElement element = getPsiElement();
        return element == null || element.isValid();
    }

    public boolean isCaseSensitive() {
        return true;
    }

    public void handleInsert(InsertionContext context) {
    }

    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(getLookupString());
    }

    public AutoCompletionPolicy getAutoCompletionPolicy() {
        return AutoCompletionPolicy.SETTINGS_DEPENDENT;
    }

    @Override
    public String toString() {
        return getLookupString();
    }
}
