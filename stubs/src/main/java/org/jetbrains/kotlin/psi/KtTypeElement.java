// Stand-in for the Kotlin plug-in's KtTypeElement: the syntax of a type inside a type reference.
package org.jetbrains.kotlin.psi;

import java.util.List;

public interface KtTypeElement extends KtElement {
    default List<KtTypeReference> getTypeArgumentsAsTypes() { return List.of(); }
}
