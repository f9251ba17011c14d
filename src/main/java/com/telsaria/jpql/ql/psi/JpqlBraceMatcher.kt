/*
 * Lets the editor match JPQL parentheses and decide when typing an opening one may auto-insert its
 * closing partner.
 */
package com.telsaria.jpql.ql.psi

import com.intellij.lang.BracePair
import com.intellij.lang.PairedBraceMatcher
import com.intellij.psi.PsiFile
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

class JpqlBraceMatcher : PairedBraceMatcher {
    override fun getPairs(): Array<BracePair> {
        return arrayOf(BracePair(JpqlTypes.LPAREN, JpqlTypes.RPAREN, true))
    }

    /**
     * Auto-pairing happens only before whitespace, a semicolon, comma, closing parenthesis or the
     * end of the text (null), so typing before a word gives a lone parenthesis.
     */
    override fun isPairedBracesAllowedBeforeType(lbraceType: IElementType, contextType: IElementType?): Boolean {
        return TokenType.WHITE_SPACE == contextType || contextType == JpqlTypes.SEMICOLON || contextType == JpqlTypes.COMMA
                || contextType == JpqlTypes.RPAREN || contextType == null
    }

    override fun getCodeConstructStart(file: PsiFile, openingBraceOffset: Int): Int {
        return openingBraceOffset
    }
}
