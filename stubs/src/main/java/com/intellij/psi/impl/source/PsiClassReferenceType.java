// Stand-in for the IntelliJ Platform's PsiClassReferenceType: the class type a reference in source denotes.
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiType;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.StringJoiner;

public class PsiClassReferenceType extends PsiClassType {
    private final PsiJavaCodeReferenceElement reference;

    public PsiClassReferenceType(PsiJavaCodeReferenceElement reference) {
        this.reference = reference;
    }

    public PsiJavaCodeReferenceElement getReference() {
        return reference;
    }

    @Override
    public PsiClass resolve() {
        PsiElement resolved = reference.resolve();
        return resolved instanceof PsiClass ? (PsiClass) resolved : null;
    }

    @Override
    public String getClassName() {
        return reference.getReferenceName();
    }

    @Override
    public PsiType[] getParameters() {
        return reference.getTypeParameters();
    }

    @Override
    public PsiClassType rawType() {
        PsiClass resolved = resolve();
        return resolved != null ? new PsiImmediateClassType(resolved, com.intellij.psi.PsiSubstitutor.EMPTY)
                : new PsiImmediateClassType(reference.getQualifiedName(), reference.getProject());
    }

    @Override
    public String getPresentableText() {
        return getClassName() + arguments(false);
    }

    @Override
    public String getCanonicalText() {
        return reference.getQualifiedName() + arguments(true);
    }

    private String arguments(boolean canonical) {
        PsiType[] parameters = getParameters();
        if (parameters.length == 0) return "";
        StringJoiner joiner = new StringJoiner(canonical ? "," : ", ", "<", ">");
        for (PsiType parameter : parameters) {
            joiner.add(parameter == null ? "?" : canonical ? parameter.getCanonicalText() : parameter.getPresentableText());
        }
        return joiner.toString();
    }

    @Override
    public boolean isValid() {
        return reference.isValid();
    }

    @Override
    public GlobalSearchScope getResolveScope() {
        return reference.getResolveScope();
    }
}
