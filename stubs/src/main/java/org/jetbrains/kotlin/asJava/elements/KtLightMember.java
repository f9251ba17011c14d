// Stand-in for the Kotlin plug-in's KtLightMember: a Java member that shows a Kotlin declaration.
package org.jetbrains.kotlin.asJava.elements;

import com.intellij.psi.PsiMember;
import org.jetbrains.kotlin.psi.KtDeclaration;

public interface KtLightMember<D extends PsiMember> extends PsiMember, KtLightDeclaration<KtDeclaration, D> {
}
