// Stand-in for the IntelliJ Platform's PsiTypeLookupItem: a lookup element for a Java type.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiType;

public class PsiTypeLookupItem extends LookupElement {
    private final PsiType type;
    private final String lookupString;

    private PsiTypeLookupItem(PsiType type, String lookupString) {
        this.type = type;
        this.lookupString = lookupString;
    }

    public static PsiTypeLookupItem createLookupItem(PsiType type, PsiElement context) {
        Object object = type instanceof PsiClassType ? ((PsiClassType) type).resolve() : null;
        String lookup = object != null ? ((PsiClassType) type).getClassName() : type.getPresentableText();
        return new PsiTypeLookupItem(type, lookup);
    }

    public PsiType getType() {
        return type;
    }

    @Override
    public Object getObject() {
        if (type instanceof PsiClassType) {
            Object resolved = ((PsiClassType) type).resolve();
            if (resolved != null) return resolved;
        }
        return type;
    }

    @Override
    public String getLookupString() {
        return lookupString;
    }
}
