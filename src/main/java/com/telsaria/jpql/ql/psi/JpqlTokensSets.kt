/*
 * Groups the comment and string token types so platform services can recognize them.
 */
package com.telsaria.jpql.ql.psi

import com.intellij.psi.tree.TokenSet

/**
 * Token sets of the JPQL lexer that the platform treats specially.
 */
object JpqlTokensSets {
    @JvmField
    val COMMENTS: TokenSet = TokenSet.create(JpqlTypes.COMMENT)

    @JvmField
    val STRING_LITERALS: TokenSet = TokenSet.create(JpqlTypes.STRING)
}
