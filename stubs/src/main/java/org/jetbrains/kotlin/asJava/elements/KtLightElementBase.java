// Stand-in for the Kotlin plug-in's KtLightElementBase: the base of light elements that have no declaration of their own.
package org.jetbrains.kotlin.asJava.elements;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.psi.KtElement;

public abstract class KtLightElementBase extends UserDataHolderBase implements KtLightElement<KtElement, PsiElement> {
    private final PsiElement parent;

    protected KtLightElementBase(PsiElement parent) { this.parent = parent; }

    @Override public PsiElement getParent() { return parent; }

    @Override public PsiElement getNavigationElement() { KtElement origin = getKotlinOrigin(); return origin != null ? origin : this; }
}
