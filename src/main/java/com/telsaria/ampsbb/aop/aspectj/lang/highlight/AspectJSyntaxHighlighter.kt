/*
 * Colors AspectJ text in the editor: the lexer from getHighlightingLexer splits the text into
 * tokens, and getTokenHighlights maps each token type to one attribute key by testing the token
 * sets. Each key falls back to a default language color, so a color scheme that never sets the
 * AspectJ keys still shows familiar colors.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.highlight

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJLexerAdapter
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTokenSets
import com.intellij.lexer.Lexer
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.HighlighterColors
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

/**
 * Maps AspectJ lexemes produced by [AspectJLexerAdapter] to IntelliJ text-attribute keys.
 *
 * Keys are prefixed with `ASPECTJ_`.
 */
class AspectJSyntaxHighlighter : SyntaxHighlighterBase() {
    companion object {
        val KEYWORD: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "ASPECTJ_KEYWORD", DefaultLanguageHighlighterColors.KEYWORD
        )
        val OPERATION_SIGN: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "ASPECTJ_OPERATION_SIGN", DefaultLanguageHighlighterColors.OPERATION_SIGN
        )
        /**
         * Wildcards get their own key but borrow the operation-sign default, so a scheme can color
         * them apart from boolean operators while they look the same by default.
         */
        val WILDCARD: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "ASPECTJ_WILDCARD", DefaultLanguageHighlighterColors.OPERATION_SIGN
        )
        val PAREN: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "ASPECTJ_PAREN", DefaultLanguageHighlighterColors.PARENTHESES
        )
        val BAD_CHARACTER_KEY: TextAttributesKey = TextAttributesKey.createTextAttributesKey(
            "ASPECTJ_BAD_CHARACTER", HighlighterColors.BAD_CHARACTER
        )

        /**
         * One-element arrays are built once and handed back on every call, so no new array is made
         * per token.
         */
        private val KEYWORD_KEYS = arrayOf(KEYWORD)
        private val OPERATION_SIGN_KEYS = arrayOf(OPERATION_SIGN)
        private val WILDCARD_KEYS = arrayOf(WILDCARD)
        private val PAREN_KEYS = arrayOf(PAREN)
        private val BAD_CHARACTER_KEYS = arrayOf(BAD_CHARACTER_KEY)
        private val EMPTY_KEYS = emptyArray<TextAttributesKey>()
    }

    override fun getHighlightingLexer(): Lexer = AspectJLexerAdapter()

    /**
     * Branches are tested in order and the first matching set wins; designator,
     * annotation-designator, modifier and primitive tokens all share the keyword color, and any
     * type outside these sets gets an empty array, meaning no coloring of its own.
     */
    override fun getTokenHighlights(tokenType: IElementType): Array<TextAttributesKey> = when {
        AspectJTokenSets.DESIGNATOR_KEYWORDS.contains(tokenType) -> KEYWORD_KEYS
        AspectJTokenSets.AT_DESIGNATOR_KEYWORDS.contains(tokenType) -> KEYWORD_KEYS
        AspectJTokenSets.MODIFIERS.contains(tokenType) -> KEYWORD_KEYS
        AspectJTokenSets.PRIMITIVES.contains(tokenType) -> KEYWORD_KEYS
        AspectJTokenSets.BOOL_OPERATORS.contains(tokenType) -> OPERATION_SIGN_KEYS
        AspectJTokenSets.WILDCARDS.contains(tokenType) -> WILDCARD_KEYS
        AspectJTokenSets.PARENS.contains(tokenType) -> PAREN_KEYS
        tokenType === TokenType.BAD_CHARACTER -> BAD_CHARACTER_KEYS
        else -> EMPTY_KEYS
    }
}
