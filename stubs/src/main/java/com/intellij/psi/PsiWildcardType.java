// Stand-in for the IntelliJ Platform's PsiWildcardType: ?, ? extends T, ? super T.
package com.intellij.psi;

public class PsiWildcardType extends PsiType {
    private final PsiType bound;
    private final boolean isExtending;

    private PsiWildcardType(PsiType bound, boolean isExtending) {
        this.bound = bound;
        this.isExtending = isExtending;
    }

    public static PsiWildcardType createUnbounded(PsiManager manager) {
        return new PsiWildcardType(null, false);
    }

    public static PsiWildcardType createExtends(PsiManager manager, PsiType bound) {
        return new PsiWildcardType(bound, true);
    }

    public static PsiWildcardType createSuper(PsiManager manager, PsiType bound) {
        return new PsiWildcardType(bound, false);
    }

    public PsiType getBound() {
        return bound;
    }

    public boolean isExtends() {
        return bound != null && isExtending;
    }

    public boolean isSuper() {
        return bound != null && !isExtending;
    }

    public boolean isBounded() {
        return bound != null;
    }

    @Override
    public String getPresentableText() {
        return bound == null ? "?" : (isExtending ? "? extends " : "? super ") + bound.getPresentableText();
    }

    @Override
    public String getCanonicalText() {
        return bound == null ? "?" : (isExtending ? "? extends " : "? super ") + bound.getCanonicalText();
    }
}
