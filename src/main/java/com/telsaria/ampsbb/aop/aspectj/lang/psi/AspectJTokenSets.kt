/*
 * Groups AspectJ token types into named sets that other code tests tokens against; the parser
 * definition reads COMMENTS.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypes.*
import com.intellij.psi.tree.TokenSet

object AspectJTokenSets {

    /**
     * JvmField turns each set into a plain static field, so Java code reads it without a getter or
     * companion access.
     */
    @JvmField
    val DESIGNATOR_KEYWORDS: TokenSet = TokenSet.create(EXECUTION, WITHIN, THIS, TARGET, ARGS, BEAN)

    @JvmField
    val AT_DESIGNATOR_KEYWORDS: TokenSet = TokenSet.create(AT_ANNOTATION, AT_THIS, AT_TARGET, AT_WITHIN, AT_ARGS)

    @JvmField
    val BOOL_OPERATORS: TokenSet = TokenSet.create(AND, OR, BANG)


    @JvmField
    val WILDCARDS: TokenSet = TokenSet.create(STAR, DOTDOT, PLUS, ELLIPSIS)

    @JvmField
    val PARENS: TokenSet = TokenSet.create(LPAREN, RPAREN, LBRACKET, RBRACKET)

    /**
     * An empty set, so the grammar declares no comment tokens for the IDE to skip.
     */
    @JvmField
    val COMMENTS: TokenSet = TokenSet.EMPTY

    @JvmField
    val MODIFIERS: TokenSet = TokenSet.create(PUBLIC, PRIVATE, PROTECTED, STATIC, FINAL, SYNCHRONIZED, ABSTRACT, THROWS)

    @JvmField
    val PRIMITIVES: TokenSet = TokenSet.create(VOID, BOOLEAN, BYTE, SHORT, INT, LONG, CHAR, FLOAT, DOUBLE)
}
