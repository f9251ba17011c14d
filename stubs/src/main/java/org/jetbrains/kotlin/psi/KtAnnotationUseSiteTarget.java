// Stand-in for the Kotlin plug-in's KtAnnotationUseSiteTarget: the target of an annotation, as in @field:.
package org.jetbrains.kotlin.psi;

public class KtAnnotationUseSiteTarget extends KtElementImpl {
    public KtAnnotationUseSiteTarget(com.intellij.lang.ASTNode node) { super(node); }
}
