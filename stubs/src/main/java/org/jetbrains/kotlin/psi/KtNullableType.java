// Stand-in for the Kotlin plug-in's KtNullableType: a type followed by a question mark.
package org.jetbrains.kotlin.psi;

import java.util.List;

public class KtNullableType extends KtElementImpl implements KtTypeElement {
    public KtNullableType(com.intellij.lang.ASTNode node) { super(node); }

    public KtTypeElement getInnerType() { return findChildByClass(KtTypeElement.class); }

    @Override public List<KtTypeReference> getTypeArgumentsAsTypes() { KtTypeElement t = getInnerType(); return t == null ? List.of() : t.getTypeArgumentsAsTypes(); }
}
