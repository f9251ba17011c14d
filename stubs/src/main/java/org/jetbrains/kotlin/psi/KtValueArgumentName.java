// Stand-in for the Kotlin plug-in's KtValueArgumentName: the name of a named argument.
package org.jetbrains.kotlin.psi;

import org.jetbrains.kotlin.name.Name;

public class KtValueArgumentName extends KtElementImpl {
    public KtValueArgumentName(com.intellij.lang.ASTNode node) { super(node); }

    public Name getAsName() { return Name.identifier(KtPsiUtil.unquoteIdentifier(getText().trim())); }
}
