// Stand-in for the IntelliJ Platform's PsiKeywordImpl: a Java keyword leaf.
package com.intellij.psi.impl.source.tree.java;

import com.intellij.psi.JavaTokenType;
import com.intellij.psi.PsiKeyword;

/**
 * One token type for every keyword; the IntelliJ Platform has one per keyword.
 */
public class PsiKeywordImpl extends PsiJavaTokenImpl implements PsiKeyword {
    public PsiKeywordImpl(CharSequence text) {
        super(JavaTokenType.KEYWORD, text);
    }

    @Override
    public String toString() {
        return "PsiKeyword:" + getText();
    }
}
