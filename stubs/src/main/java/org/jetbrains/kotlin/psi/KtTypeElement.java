// Stand-in for the Kotlin plug-in's KtTypeElement: the syntax of a type inside a type reference.
package org.jetbrains.kotlin.psi;


public interface KtTypeElement extends KtElement {
}
