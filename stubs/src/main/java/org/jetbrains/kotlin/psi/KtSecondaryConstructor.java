// Stand-in for the Kotlin plug-in's KtSecondaryConstructor: a constructor declared in a class body.
package org.jetbrains.kotlin.psi;

public class KtSecondaryConstructor extends KtConstructor {
    public KtSecondaryConstructor(com.intellij.lang.ASTNode node) { super(node); }

    public KtConstructorDelegationCall getDelegationCall() { return findChildByClass(KtConstructorDelegationCall.class); }
}
