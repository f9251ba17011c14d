// Stand-in for the Kotlin plug-in's KtLightField: a Java field that shows a Kotlin property or parameter.
package org.jetbrains.kotlin.asJava.elements;

import com.intellij.psi.PsiField;

public interface KtLightField extends PsiField, KtLightMember<PsiField> {
}
