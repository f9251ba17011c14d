/*
 * Hand-written scanner behind the platform lexer interface: reset fixes the text range, and each
 * advance scans one token from where the previous one ended, records its start and end offsets and
 * returns its type, or null once the range is used up. Lookahead goes through at, which yields
 * null past the range end so no scan reads beyond it. The state value is only stored and reported;
 * scanning never reads it, so every start state lexes the same way.
 */
package com.telsaria.jpql.ql.psi

import com.intellij.lexer.FlexLexer
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType

/**
 * Splits JPQL text into tokens: whitespace, comments (`--` to the line end, `/* */`), string
 * literals ('it''s'), numbers (1, 1.5, 1e3, 10L, 2.5BD), input parameters (:name, ?1), JDBC
 * date/time escapes ({d '2024-01-31'}), names and keywords (case-insensitive), operators and
 * punctuation. Every character belongs to a token; an unknown one is a bad character.
 */
class JpqlLexer : FlexLexer {
    private var buffer: CharSequence = ""
    private var end = 0
    private var tokenStart = 0
    private var tokenEnd = 0
    private var state = 0

    override fun yybegin(state: Int) {
        this.state = state
    }

    override fun yystate(): Int = state

    override fun getTokenStart(): Int = tokenStart

    override fun getTokenEnd(): Int = tokenEnd

    override fun reset(buf: CharSequence, start: Int, end: Int, initialState: Int) {
        buffer = buf
        tokenStart = start
        tokenEnd = start
        this.end = end
        state = initialState
    }

    override fun advance(): IElementType? {
        tokenStart = tokenEnd
        if (tokenStart >= end) return null
        var i = tokenStart
        val c = buffer[i]
        val type: IElementType = when {
            c.isWhitespace() -> {
                while (i < end && buffer[i].isWhitespace()) i++
                TokenType.WHITE_SPACE
            }
            c == '-' && at(i + 1) == '-' -> {
                // The newline is not consumed, so it starts the following whitespace token.
                while (i < end && buffer[i] != '\n') i++
                JpqlTypes.COMMENT
            }
            c == '/' && at(i + 1) == '*' -> {
                i += 2
                // An unterminated comment runs to the end of the range; for a closed one, the step
                // of two after the loop passes the closing star and slash.
                while (i < end && !(buffer[i] == '*' && at(i + 1) == '/')) i++
                i = minOf(i + 2, end)
                JpqlTypes.COMMENT
            }
            c == '\'' || c == '"' -> {
                i = skipQuoted(i, c)
                JpqlTypes.STRING
            }
            // A leading dot counts only when a digit follows, so .5 is one NUMERIC token while a
            // lone dot falls through to DOT.
            c.isDigit() || (c == '.' && at(i + 1)?.isDigit() == true) -> {
                i = skipNumber(i)
                JpqlTypes.NUMERIC
            }
            // A colon not followed by a name start falls through to the operator tables and,
            // having no entry there, becomes a bad character.
            c == ':' && at(i + 1)?.let { Character.isJavaIdentifierStart(it) } == true -> {
                i = skipName(i + 1)
                JpqlTypes.NAMED_INPUT_PARAMETER
            }
            c == '?' -> {
                i++
                while (i < end && buffer[i].isDigit()) i++
                JpqlTypes.NUMERIC_INPUT_PARAMETER
            }
            c == '{' -> {
                // {d '...'}, {t '...'}, {ts '...'}: up to the closing brace, quotes included.
                i++
                while (i < end && buffer[i] != '}') i = if (buffer[i] == '\'') skipQuoted(i, '\'') else i + 1
                // Quoted parts are skipped whole, so a brace inside the quotes does not end the
                // escape; an unclosed escape runs to the end of the range.
                i = minOf(i + 1, end)
                JpqlTypes.DATETIME
            }
            Character.isJavaIdentifierStart(c) -> {
                i = skipName(i)
                // The text is upper-cased before the KEYWORDS lookup; a word with no entry becomes
                // an ID token, and the token range keeps the original spelling.
                KEYWORDS[buffer.subSequence(tokenStart, i).toString().uppercase()] ?: JpqlTypes.ID
            }
            else -> {
                // Two-character operators are tried first so <= is one LE token rather than LT
                // then EQ; at the last character the empty string matches nothing.
                val two = if (i + 1 < end) buffer.subSequence(i, i + 2).toString() else ""
                val operator = TWO_CHAR_OPERATORS[two]
                if (operator != null) {
                    i += 2
                    operator
                } else {
                    i++
                    ONE_CHAR_OPERATORS[c] ?: TokenType.BAD_CHARACTER
                }
            }
        }
        tokenEnd = i
        return type
    }

    private fun at(index: Int): Char? = if (index < end) buffer[index] else null

    /** Past the closing quote; a doubled quote is part of the literal; unclosed runs to the end. */
    private fun skipQuoted(start: Int, quote: Char): Int {
        var i = start + 1
        while (i < end) {
            if (buffer[i] == quote) {
                if (at(i + 1) == quote) i += 2 else return i + 1
            } else {
                i++
            }
        }
        return end
    }

    private fun skipName(start: Int): Int {
        var i = start
        while (i < end && Character.isJavaIdentifierPart(buffer[i])) i++
        return i
    }

    private fun skipNumber(start: Int): Int {
        var i = start
        // Integer digits come first; the fraction dot is then taken when a digit follows or the
        // range ends, so 1.5 is one number and 1. at the end is one number, but in 1.x the dot
        // stays a DOT.
        while (i < end && buffer[i].isDigit()) i++
        if (at(i) == '.' && at(i + 1)?.isDigit() != false) {
            i++
            while (i < end && buffer[i].isDigit()) i++
        }
        // The step of two passes the e and either the first digit or the sign, so 1e3 and 1e+3
        // both keep their exponent; a bare 1e leaves e to be lexed as a name.
        if ((at(i) == 'e' || at(i) == 'E') &&
            (at(i + 1)?.isDigit() == true || ((at(i + 1) == '+' || at(i + 1) == '-') && at(i + 2)?.isDigit() == true))) {
            i += 2
            while (i < end && buffer[i].isDigit()) i++
        }
        // Type suffixes: L, F, D, BI, BD (either case).
        val rest = if (i + 2 <= end) buffer.subSequence(i, i + 2).toString().uppercase() else ""
        when {
            rest == "BI" || rest == "BD" -> i += 2
            at(i)?.uppercaseChar() in setOf('L', 'F', 'D') -> i++
        }
        return i
    }

    companion object {
        /**
         * Keys are each keyword type's string form, so a word is a keyword only when that form
         * equals its upper-cased text.
         */
        private val KEYWORDS: Map<String, IElementType> = JpqlTypes.KEYWORDS.types.associateBy { it.toString() }

        private val TWO_CHAR_OPERATORS: Map<String, IElementType> = mapOf(
            "<=" to JpqlTypes.LE, ">=" to JpqlTypes.GE, "<>" to JpqlTypes.NE, "!=" to JpqlTypes.NE, "||" to JpqlTypes.CONCAT,
        )

        private val ONE_CHAR_OPERATORS: Map<Char, IElementType> = mapOf(
            '(' to JpqlTypes.LPAREN, ')' to JpqlTypes.RPAREN, ',' to JpqlTypes.COMMA, '.' to JpqlTypes.DOT,
            ';' to JpqlTypes.SEMICOLON, '=' to JpqlTypes.EQ, '<' to JpqlTypes.LT, '>' to JpqlTypes.GT,
            '+' to JpqlTypes.PLUS, '-' to JpqlTypes.MINUS, '*' to JpqlTypes.MUL, '/' to JpqlTypes.DIV,
        )
    }
}
