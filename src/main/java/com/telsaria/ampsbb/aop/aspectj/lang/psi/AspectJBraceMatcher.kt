/*
 * Tells the IDE which AspectJ tokens form matching pairs, so parentheses and square brackets are
 * matched and auto-closed together.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi

import com.intellij.lang.BracePair
import com.intellij.lang.PairedBraceMatcher
import com.intellij.psi.PsiFile
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

class AspectJBraceMatcher : PairedBraceMatcher {

    /**
     * The false flag makes both pairs non-structural, so they pair inside expressions rather than
     * delimiting code blocks.
     */
    override fun getPairs() =
            arrayOf(BracePair(AspectJTypes.LPAREN, AspectJTypes.RPAREN, false),
                    BracePair(AspectJTypes.LBRACKET, AspectJTypes.RBRACKET, false))

    /**
     * A closing brace is auto-inserted only before whitespace, a closing paren or bracket, or the
     * end of text, where the context is null.
     */
    override fun isPairedBracesAllowedBeforeType(lbraceType: IElementType, contextType: IElementType?): Boolean {
        return TokenType.WHITE_SPACE == contextType ||
                contextType === AspectJTypes.RPAREN ||
                contextType === AspectJTypes.RBRACKET ||
                contextType == null
    }

    override fun getCodeConstructStart(file: PsiFile, openingBraceOffset: Int) = openingBraceOffset

}
