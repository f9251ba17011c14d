// Stand-in for the IntelliJ Platform's PsiArrayType.
package com.intellij.psi;

public class PsiArrayType extends PsiType {
    private final PsiType componentType;

    public PsiArrayType(PsiType componentType) {
        this.componentType = componentType;
    }

    public PsiType getComponentType() {
        return componentType;
    }

    @Override
    public String getPresentableText() {
        return componentType.getPresentableText() + "[]";
    }

    @Override
    public String getCanonicalText() {
        return componentType.getCanonicalText() + "[]";
    }

    @Override
    public int getArrayDimensions() {
        return componentType.getArrayDimensions() + 1;
    }

    @Override
    public PsiType getDeepComponentType() {
        return componentType.getDeepComponentType();
    }
}
