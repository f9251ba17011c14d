// Stand-in for the Kotlin plug-in's KtLightAbstractAnnotation: a Java annotation that shows a Kotlin annotation.
package org.jetbrains.kotlin.asJava.elements;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.psi.KtCallElement;

public abstract class KtLightAbstractAnnotation extends KtLightElementBase implements PsiAnnotation {
    protected KtLightAbstractAnnotation(PsiElement parent) { super(parent); }

    @Override public abstract KtCallElement getKotlinOrigin();
}
