// Stand-in for the Kotlin plug-in's KtLightMethod: a Java method that shows a Kotlin function or accessor.
package org.jetbrains.kotlin.asJava.elements;

import com.intellij.psi.PsiMethod;

public interface KtLightMethod extends PsiMethod, KtLightMember<PsiMethod> {
}
