// Stand-in for the Kotlin plug-in's KtLightParameter: a Java parameter that shows a Kotlin parameter.
package org.jetbrains.kotlin.asJava.elements;

import com.intellij.psi.PsiParameter;
import org.jetbrains.kotlin.psi.KtParameter;

public interface KtLightParameter extends PsiParameter, KtLightDeclaration<KtParameter, PsiParameter> {
}
