// Stand-in for the Kotlin plug-in's KtLightElement: a Java view of a Kotlin element, with the element it shows.
package org.jetbrains.kotlin.asJava.elements;

import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.psi.KtElement;

public interface KtLightElement<T extends KtElement, D extends PsiElement> extends PsiElement {
    T getKotlinOrigin();
}
