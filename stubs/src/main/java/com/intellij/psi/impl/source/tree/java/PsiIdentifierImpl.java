// Stand-in for the IntelliJ Platform's PsiIdentifierImpl: a Java identifier leaf.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiIdentifier;

public class PsiIdentifierImpl extends PsiJavaTokenImpl implements PsiIdentifier {
    public PsiIdentifierImpl(CharSequence text) {
        super(JavaTokenType.IDENTIFIER, text);
    }

    @Override
    public String toString() {
        return "PsiIdentifier:" + getText();
    }
}
