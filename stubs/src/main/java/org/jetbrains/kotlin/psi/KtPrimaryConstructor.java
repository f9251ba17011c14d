// Stand-in for the Kotlin plug-in's KtPrimaryConstructor: the parameters in a class header.
package org.jetbrains.kotlin.psi;

public class KtPrimaryConstructor extends KtConstructor {
    public KtPrimaryConstructor(com.intellij.lang.ASTNode node) { super(node); }
}
