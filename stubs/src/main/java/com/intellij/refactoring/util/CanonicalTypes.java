// Stand-in for the IntelliJ Platform's CanonicalTypes: a type kept as its text, turned back into a type in a given context.
package com.intellij.refactoring.util;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiType;

public final class CanonicalTypes {
    private CanonicalTypes() {
    }

    public static Type createTypeWrapper(PsiType type) {
        return type == null ? null : new Type(type);
    }

    public static final class Type {
        private final PsiType type;

        private Type(PsiType type) {
            this.type = type;
        }

        public PsiType getType(PsiElement context) {
            if (context == null) return type;
            return JavaPsiFacade.getElementFactory(context.getProject()).createTypeFromText(type.getCanonicalText(), context);
        }

        public String getTypeText() {
            return type.getCanonicalText();
        }
    }
}
