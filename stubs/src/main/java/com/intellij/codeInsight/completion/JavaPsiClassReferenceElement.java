// Stand-in for the IntelliJ Platform's JavaPsiClassReferenceElement: a lookup element for a class, shown by its short name.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.psi.PsiClass;

public class JavaPsiClassReferenceElement extends LookupElement {
    private final PsiClass psiClass;

    public JavaPsiClassReferenceElement(PsiClass psiClass) {
        this.psiClass = psiClass;
    }

    @Override
    public String getLookupString() {
        return String.valueOf(psiClass.getName());
    }

    @Override
    public PsiClass getObject() {
        return psiClass;
    }

    public String getQualifiedName() {
        return psiClass.getQualifiedName();
    }

    @Override
    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(getLookupString());
        String qName = psiClass.getQualifiedName();
        if (qName != null && qName.contains(".")) presentation.setTailText(" (" + qName.substring(0, qName.lastIndexOf('.')) + ")");
    }
}
