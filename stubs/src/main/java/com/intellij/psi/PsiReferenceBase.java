// Stand-in for the IntelliJ Platform's PsiReferenceBase: a reference from a range of an element's text.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
    protected final T myElement;
    private TextRange myRangeInElement;
    protected boolean mySoft;

    public PsiReferenceBase(T element, TextRange rangeInElement, boolean soft) {
        myElement = element;
        myRangeInElement = rangeInElement;
        mySoft = soft;
    }

    public PsiReferenceBase(T element, TextRange rangeInElement) {
        this(element, rangeInElement, false);
    }

    public PsiReferenceBase(T element, boolean soft) {
        this(element, null, soft);
    }

    public PsiReferenceBase(T element) {
        this(element, null, false);
    }

    /** The range of a string literal's content (inside its quotes), or the whole text. */
    protected TextRange calculateDefaultRangeInElement() {
        return ElementManipulators.getValueTextRange(myElement);
    }

    @Override
    public T getElement() {
        return myElement;
    }

    @Override
    public TextRange getRangeInElement() {
        if (myRangeInElement == null) myRangeInElement = calculateDefaultRangeInElement();
        return myRangeInElement;
    }

    public void setRangeInElement(TextRange range) {
        myRangeInElement = range;
    }

    public String getValue() {
        return getRangeInElement().substring(myElement.getText());
    }

    @Override
    public String getCanonicalText() {
        return getValue();
    }

    /** Writes the new name into the referring text, in place of the range. */
    @Override
    public PsiElement handleElementRename(String newElementName) {
        return ElementManipulators.handleContentChange(myElement, getRangeInElement(), newElementName);
    }

    /**
     * Rebinds by renaming the reference to the target's name, or returns the element unchanged
     * when the target has no name; the platform's PsiReferenceBase throws
     * IncorrectOperationException here instead.
     */
    @Override
    public PsiElement bindToElement(PsiElement element) {
        if (element instanceof PsiNamedElement && ((PsiNamedElement) element).getName() != null) {
            return handleElementRename(((PsiNamedElement) element).getName());
        }
        return myElement;
    }

    @Override
    public boolean isReferenceTo(PsiElement element) {
        PsiElement resolved = resolve();
        return resolved != null && (resolved == element || myElement.getManager() != null && myElement.getManager().areElementsEquivalent(resolved, element));
    }

    @Override
    public Object[] getVariants() {
        return new Object[0];
    }

    @Override
    public boolean isSoft() {
        return mySoft;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getValue() + ")";
    }

    /** A reference that resolves to a fixed element. */
    public static class Immediate<T extends PsiElement> extends PsiReferenceBase<T> {
        private final PsiElement resolveTo;

        public Immediate(T element, TextRange range, PsiElement resolveTo) {
            super(element, range, false);
            this.resolveTo = resolveTo;
        }

        public Immediate(T element, boolean soft, PsiElement resolveTo) {
            super(element, soft);
            this.resolveTo = resolveTo;
        }

        public Immediate(T element, PsiElement resolveTo) {
            this(element, false, resolveTo);
        }

        @Override
        public PsiElement resolve() {
            return resolveTo;
        }
    }

    /** A reference that may resolve to several elements; resolves when there is exactly one. */
    public abstract static class Poly<T extends PsiElement> extends PsiReferenceBase<T> implements PsiPolyVariantReference {
        public Poly(T element) {
            super(element);
        }

        public Poly(T element, boolean soft) {
            super(element, soft);
        }

        public Poly(T element, TextRange rangeInElement, boolean soft) {
            super(element, rangeInElement, soft);
        }

        @Override
        public PsiElement resolve() {
            ResolveResult[] results = multiResolve(false);
            return results.length == 1 ? results[0].getElement() : null;
        }

        @Override
        public boolean isReferenceTo(PsiElement element) {
            for (ResolveResult result : multiResolve(false)) {
                PsiElement target = result.getElement();
                if (target == element || target != null && target.isEquivalentTo(element)) return true;
            }
            return false;
        }
    }
}
