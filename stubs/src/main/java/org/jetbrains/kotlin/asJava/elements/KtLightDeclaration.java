// Stand-in for the Kotlin plug-in's KtLightDeclaration: a Java view of a Kotlin declaration.
package org.jetbrains.kotlin.asJava.elements;

import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.psi.KtDeclaration;

public interface KtLightDeclaration<T extends KtDeclaration, D extends PsiElement> extends KtLightElement<T, D> {
}
