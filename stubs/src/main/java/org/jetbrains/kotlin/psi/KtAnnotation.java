// Stand-in for the Kotlin plug-in's KtAnnotation: a bracketed group of annotation entries, as in @[A B].
package org.jetbrains.kotlin.psi;

import java.util.List;

public class KtAnnotation extends KtElementImpl {
    public KtAnnotation(com.intellij.lang.ASTNode node) { super(node); }

    public List<KtAnnotationEntry> getEntries() { return findChildrenByClass(KtAnnotationEntry.class); }
}
