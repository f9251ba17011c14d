// Stand-in for the Kotlin plug-in's KtFunction: a function, constructor or function literal.
package org.jetbrains.kotlin.psi;

public interface KtFunction extends KtCallableDeclaration, KtDeclarationWithBody {
    boolean isLocal();
}
