// Stand-in for the IntelliJ Platform's PsiMethod: a Java method or constructor with its parameters and body.
package com.intellij.psi;

public interface PsiMethod extends PsiMember, PsiNameIdentifierOwner, PsiModifierListOwner, PsiDocCommentOwner,
        PsiTypeParameterListOwner, PsiParameterListOwner {
    PsiMethod[] EMPTY_ARRAY = new PsiMethod[0];

    PsiType getReturnType();

    PsiTypeElement getReturnTypeElement();

    @Override
    PsiParameterList getParameterList();

    PsiReferenceList getThrowsList();

    @Override
    PsiCodeBlock getBody();

    boolean isConstructor();

    boolean isVarArgs();

    default boolean hasParameters() {
        return getParameterList().getParametersCount() > 0;
    }

    default PsiParameter[] getParameters() {
        return getParameterList().getParameters();
    }

    @Override
    PsiIdentifier getNameIdentifier();

    PsiMethod[] findSuperMethods();

    PsiMethod[] findDeepestSuperMethods();

    /** The signatures of the methods this one overrides (private ones left out when access is checked). */
    default @org.jetbrains.annotations.NotNull java.util.List<com.intellij.psi.util.MethodSignatureBackedByPsiMethod> findSuperMethodSignaturesIncludingStatic(boolean checkAccess) {
        java.util.List<com.intellij.psi.util.MethodSignatureBackedByPsiMethod> result = new java.util.ArrayList<>();
        for (PsiMethod superMethod : findSuperMethods()) {
            if (checkAccess && superMethod.hasModifierProperty(PsiModifier.PRIVATE)) continue;
            // Each signature gets the empty substitutor, so a generic superclass's type parameters
            // stay unreplaced, unlike the platform, whose signatures carry the superclass
            // substitution.
            result.add(com.intellij.psi.util.MethodSignatureBackedByPsiMethod.create(superMethod, PsiSubstitutor.EMPTY));
        }
        return result;
    }

    @Override
    String getName();

    default com.intellij.psi.util.MethodSignature getSignature(PsiSubstitutor substitutor) {
        return com.intellij.psi.util.MethodSignatureUtil.signatureOf(this, substitutor);
    }
}
