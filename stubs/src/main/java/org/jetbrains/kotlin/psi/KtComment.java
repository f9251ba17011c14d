// Stand-in for the Kotlin plug-in's comments: a comment token of a Kotlin syntax tree.
package org.jetbrains.kotlin.psi;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import org.jetbrains.kotlin.lexer.KtTokens;

public class KtComment extends KtLeaf implements PsiComment {
    public KtComment(String text) { super(text.startsWith("//") ? KtTokens.EOL_COMMENT : KtTokens.BLOCK_COMMENT, text); }

    @Override public PsiElement copy() { return new KtComment(getText()); }
}
