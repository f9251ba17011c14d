// Stand-in for the IntelliJ Platform's PsiEllipsisType: the type of a varargs parameter.
package com.intellij.psi;

public class PsiEllipsisType extends PsiArrayType {
    public PsiEllipsisType(PsiType componentType) {
        super(componentType);
    }

    @Override
    public String getPresentableText() {
        return getComponentType().getPresentableText() + "...";
    }

    @Override
    public String getCanonicalText() {
        return getComponentType().getCanonicalText() + "...";
    }

    public PsiArrayType toArrayType() {
        return new PsiArrayType(getComponentType());
    }
}
