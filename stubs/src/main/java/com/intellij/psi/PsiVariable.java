// Stand-in for the IntelliJ Platform's PsiVariable: a field, parameter or local variable with its type.
package com.intellij.psi;

public interface PsiVariable extends PsiModifierListOwner, PsiNameIdentifierOwner {
    PsiType getType();

    PsiTypeElement getTypeElement();

    PsiExpression getInitializer();

    default boolean hasInitializer() {
        return getInitializer() != null;
    }

    @Override
    PsiIdentifier getNameIdentifier();

    @Override
    String getName();

    /**
     * Only literal initializers count here, final or not; the IntelliJ Platform evaluates constant
     * expressions of final variables.
     */
    default Object computeConstantValue() {
        PsiExpression initializer = getInitializer();
        return initializer instanceof PsiLiteralExpression ? ((PsiLiteralExpression) initializer).getValue() : null;
    }

    void setInitializer(PsiExpression initializer);
}
