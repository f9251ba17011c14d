/*
 * Splits a method pattern, a return type followed by a qualified name, into separate PSI nodes for
 * the AspectJ parser. parseMethodTypeAndName reads raw tokens, whitespace included, up to the
 * first parenthesis, splits them at the last whitespace followed by a non-whitespace token, and
 * wraps each side in its own marker under one METHOD_TYPE_AND_NAME node. The checks only add
 * errors and never stop the parse.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.parser

import com.telsaria.ampsbb.aop.AopBundle
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypes
import com.intellij.lang.PsiBuilder
import com.intellij.lang.parser.GeneratedParserUtilBase
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

object AspectJParserUtil : GeneratedParserUtilBase() {
    @JvmStatic
    fun parseMethodTypeAndName(builder: PsiBuilder, level: Int): Boolean {
        // Returns false only when no token precedes the next parenthesis or end of input; every
        // other case returns true, with missing parts reported as errors beside empty nodes.
        val total = rawLookaheadToLParen(builder)
        if (total == 0) {
            builder.error(AopBundle.message("aop.parser.error.return.type.and.method.name.expected"))
            return false
        }

        val tokens = Array(total) { builder.rawLookup(it) }

        // The return type ends at the last whitespace that is followed by a non-whitespace token.
        val lastWs = tokens.indices.reversed().firstOrNull { i ->
            tokens[i] == TokenType.WHITE_SPACE &&
                (i + 1 until total).any { tokens[it] != TokenType.WHITE_SPACE }
        }
        // Example: for `int`, space, `com`, DOT, `foo` (total 5) the last qualifying whitespace is
        // index 1, so returnEnd is 2 (the type plus its space) and fqnCount is 3; with no such
        // whitespace returnEnd is 0 and every token goes to the name.
        val returnEnd = if (lastWs != null) lastWs + 1 else 0
        val fqnCount = total - returnEnd

        val outerMark = builder.mark()

        val rtMark = builder.mark()
        // An empty RETURN_TYPE_PATTERN node is still closed here, so the tree keeps the same shape
        // whether or not a return type was written.
        if (returnEnd == 0) {
            rtMark.done(AspectJTypes.RETURN_TYPE_PATTERN)
            builder.error(AopBundle.message("aop.parser.error.return.type.pattern.expected"))
        } else {
            validateReturnType(builder, tokens, returnEnd)
            consumeRawWithSegments(builder, returnEnd)
            rtMark.done(AspectJTypes.RETURN_TYPE_PATTERN)
        }

        val fqnMark = builder.mark()
        if (fqnCount == 0) {
            fqnMark.done(AspectJTypes.METHOD_FQN_PATTERN)
            builder.error(AopBundle.message("aop.parser.error.method.name.expected"))
        } else {
            consumeRawWithSegments(builder, fqnCount)
            fqnMark.done(AspectJTypes.METHOD_FQN_PATTERN)
        }

        outerMark.done(AspectJTypes.METHOD_TYPE_AND_NAME)
        return true
    }

    private fun validateReturnType(builder: PsiBuilder, tokens: Array<IElementType?>, returnEnd: Int) {
        val indices = (0 until returnEnd).filter { tokens[it] != TokenType.WHITE_SPACE }
        if (indices.isEmpty()) {
            builder.error(AopBundle.message("aop.parser.error.return.type.pattern.expected"))
            return
        }
        val first = indices.first()
        val last = indices.last()
        // Only the first and last non-whitespace tokens are checked, so both errors can be
        // reported for one type, as in `.foo.`.
        if (tokens[first] === AspectJTypes.DOT || tokens[first] === AspectJTypes.DOTDOT) {
            builder.error(AopBundle.message("aop.parser.error.return.type.must.not.start.with.dot"))
        }
        if (tokens[last] === AspectJTypes.DOT || tokens[last] === AspectJTypes.DOTDOT) {
            builder.error(AopBundle.message("aop.parser.error.return.type.must.not.end.with.dot"))
        }
        validateBrackets(builder, tokens, 0, returnEnd)
    }

    /**
     * Advances exactly count raw tokens, whitespace included, wrapping each ID in a
     * TYPE_NAME_SEGMENT and each primitive keyword in a PRIMITIVE_TYPE node; all other tokens are
     * consumed without a node.
     */
    private fun consumeRawWithSegments(builder: PsiBuilder, count: Int) {
        for (k in 0 until count) {
            val type = builder.rawLookup(0)
            when {
                type === AspectJTypes.ID -> {
                    val m = builder.mark()
                    builder.rawAdvanceLexer(1)
                    m.done(AspectJTypes.TYPE_NAME_SEGMENT)
                }
                type in PRIMITIVE_TOKEN_TYPES -> {
                    val m = builder.mark()
                    builder.rawAdvanceLexer(1)
                    m.done(AspectJTypes.PRIMITIVE_TYPE)
                }
                else -> {
                    builder.rawAdvanceLexer(1)
                }
            }
        }
    }

    /**
     * Counts raw tokens from the current position until either parenthesis or the end of input, so
     * a pattern without parentheses counts everything left.
     */
    private fun rawLookaheadToLParen(builder: PsiBuilder): Int {
        var i = 0
        while (true) {
            val type = builder.rawLookup(i) ?: return i
            if (type === AspectJTypes.LPAREN || type === AspectJTypes.RPAREN) return i
            i++
        }
    }

    /**
     * A closing bracket with no open one reports once and stops the scan, so `]` then `[` gives
     * only that error; otherwise any depth left at the end reports an unclosed bracket.
     */
    private fun validateBrackets(builder: PsiBuilder, tokens: Array<IElementType?>, from: Int, toExclusive: Int) {
        var depth = 0
        for (i in from until toExclusive) {
            val t = tokens[i]
            when {
                t === AspectJTypes.LBRACKET -> depth++
                t === AspectJTypes.RBRACKET -> {
                    depth--
                    if (depth < 0) {
                        builder.error(AopBundle.message("aop.parser.error.unexpected.rbracket"))
                        return
                    }
                }
            }
        }
        if (depth != 0) {
            builder.error(AopBundle.message("aop.parser.error.unclosed.lbracket"))
        }
    }

    private val PRIMITIVE_TOKEN_TYPES: Set<IElementType> = setOf(
        AspectJTypes.VOID,
        AspectJTypes.BOOLEAN,
        AspectJTypes.BYTE,
        AspectJTypes.SHORT,
        AspectJTypes.INT,
        AspectJTypes.LONG,
        AspectJTypes.CHAR,
        AspectJTypes.FLOAT,
        AspectJTypes.DOUBLE,
    )
}
