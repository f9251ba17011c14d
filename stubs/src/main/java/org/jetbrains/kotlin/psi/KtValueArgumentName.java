// Stand-in for the Kotlin plug-in's KtValueArgumentName: the name of a named argument.
package org.jetbrains.kotlin.psi;

import org.jetbrains.kotlin.name.Name;

public class KtValueArgumentName extends KtElementImpl {
    protected KtValueArgumentName() {}

    public Name getAsName() { return Name.identifier(KtPsiUtil.unquoteIdentifier(getText().trim())); }
}
