/*
 * Splits a range of a character buffer into AspectJ pointcut tokens by hand, one token per
 * advance() call. reset() sets the range and the state. Each advance() starts where the previous
 * token ended, picks the kind of token from its first character, records the token's end and
 * returns its type, or null at the end of the range. Words are looked up whole in two maps built
 * once, in the static block.
 */
package com.telsaria.ampsbb.aop.aspectj.lang;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypes;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Lexer of AspectJ pointcut expressions (the FlexLexer that AspectJLexerAdapter wraps): keywords,
 * designators, the @-designators, operators, wildcards and identifiers; white space is skipped as
 * a token of its own and any other character is a bad character.
 */
public class _AspectJLexer implements FlexLexer {
    /**
     * The only state. advance never reads the state, which is only stored and returned.
     */
    public static final int YYINITIAL = 0;

    /**
     * Keyed by each element type's toString(), so a word is a keyword exactly when it equals that
     * text.
     */
    private static final Map<String, IElementType> KEYWORDS = new HashMap<>();
    /**
     * Same for the @-designators, which are looked up with the leading "@" included.
     */
    private static final Map<String, IElementType> AT_KEYWORDS = new HashMap<>();

    static {
        IElementType[] keywords = {
                AspectJTypes.ABSTRACT, AspectJTypes.ARGS, AspectJTypes.BEAN, AspectJTypes.BOOLEAN, AspectJTypes.BYTE,
                AspectJTypes.CHAR, AspectJTypes.DOUBLE, AspectJTypes.EXECUTION, AspectJTypes.FINAL, AspectJTypes.FLOAT,
                AspectJTypes.INT, AspectJTypes.LONG, AspectJTypes.NEW, AspectJTypes.PRIVATE, AspectJTypes.PROTECTED,
                AspectJTypes.PUBLIC, AspectJTypes.SHORT, AspectJTypes.STATIC, AspectJTypes.SYNCHRONIZED,
                AspectJTypes.TARGET, AspectJTypes.THIS, AspectJTypes.THROWS, AspectJTypes.VOID, AspectJTypes.WITHIN
        };
        for (IElementType keyword : keywords) {
            KEYWORDS.put(keyword.toString(), keyword);
        }
        IElementType[] atKeywords = {
                AspectJTypes.AT_ANNOTATION, AspectJTypes.AT_ARGS, AspectJTypes.AT_TARGET, AspectJTypes.AT_THIS,
                AspectJTypes.AT_WITHIN
        };
        for (IElementType keyword : atKeywords) {
            AT_KEYWORDS.put(keyword.toString(), keyword);
        }
    }

    private CharSequence buffer = "";
    private int bufferEnd;
    /**
     * tokenStart and tokenEnd bound the last token, and the next token always starts at tokenEnd.
     */
    private int tokenStart;
    private int tokenEnd;
    private int state = YYINITIAL;

    public _AspectJLexer(Reader in) {
    }

    @Override
    public void yybegin(int state) {
        this.state = state;
    }

    @Override
    public int yystate() {
        return state;
    }

    @Override
    public int getTokenStart() {
        return tokenStart;
    }

    @Override
    public int getTokenEnd() {
        return tokenEnd;
    }

    @Override
    public void reset(CharSequence buf, int start, int end, int initialState) {
        buffer = buf;
        tokenStart = start;
        tokenEnd = start;
        bufferEnd = end;
        state = initialState;
    }

    @Override
    public IElementType advance() {
        tokenStart = tokenEnd;
        // The end of the range gives null, which ends lexing.
        if (tokenStart >= bufferEnd) return null;
        int pos = tokenStart;
        char c = buffer.charAt(pos);

        if (Character.isWhitespace(c)) {
            while (pos < bufferEnd && Character.isWhitespace(buffer.charAt(pos))) pos++;
            return token(pos, TokenType.WHITE_SPACE);
        }
        if (isIdentifierStart(c)) {
            // The longest run of identifier characters is looked up whole, so a keyword's text
            // followed by more letters is one ID.
            pos = identifierEnd(pos);
            String word = buffer.subSequence(tokenStart, pos).toString();
            IElementType keyword = KEYWORDS.get(word);
            return token(pos, keyword != null ? keyword : AspectJTypes.ID);
        }
        switch (c) {
            case '@': {
                // An @-designator needs an identifier right after "@", and that whole word, "@"
                // included, must be a key of AT_KEYWORDS.
                if (pos + 1 < bufferEnd && isIdentifierStart(buffer.charAt(pos + 1))) {
                    int end = identifierEnd(pos + 1);
                    IElementType keyword = AT_KEYWORDS.get(buffer.subSequence(pos, end).toString());
                    if (keyword != null) return token(end, keyword);
                }
                // Otherwise only "@" is emitted: "@Foo" gives AT here and ID "Foo" on the next
                // call.
                return token(pos + 1, AspectJTypes.AT);
            }
            case '&':
                if (startsWith(pos, "&&")) return token(pos + 2, AspectJTypes.AND);
                // A single "&" or "|" is no operator and falls through to a bad character.
                break;
            case '|':
                if (startsWith(pos, "||")) return token(pos + 2, AspectJTypes.OR);
                break;
            case '.':
                // The longest match comes first: "...." gives ELLIPSIS then DOT, and ".." is
                // DOTDOT only when no third dot follows.
                if (startsWith(pos, "...")) return token(pos + 3, AspectJTypes.ELLIPSIS);
                if (startsWith(pos, "..")) return token(pos + 2, AspectJTypes.DOTDOT);
                return token(pos + 1, AspectJTypes.DOT);
            case '!':
                return token(pos + 1, AspectJTypes.BANG);
            case '(':
                return token(pos + 1, AspectJTypes.LPAREN);
            case ')':
                return token(pos + 1, AspectJTypes.RPAREN);
            case '[':
                return token(pos + 1, AspectJTypes.LBRACKET);
            case ']':
                return token(pos + 1, AspectJTypes.RBRACKET);
            case ',':
                return token(pos + 1, AspectJTypes.COMMA);
            case '*':
                return token(pos + 1, AspectJTypes.STAR);
            case '+':
                return token(pos + 1, AspectJTypes.PLUS);
            default:
                break;
        }
        // Every other character, digits included because they cannot start an identifier, becomes
        // a one-character BAD_CHARACTER, so each call still moves forward.
        return token(pos + 1, TokenType.BAD_CHARACTER);
    }

    private IElementType token(int end, IElementType type) {
        // Recording the end here is what moves the next advance past this token.
        tokenEnd = end;
        return type;
    }

    private boolean startsWith(int pos, String text) {
        // Text past bufferEnd is never matched, even when the buffer holds more characters.
        if (pos + text.length() > bufferEnd) return false;
        for (int i = 0; i < text.length(); i++) {
            if (buffer.charAt(pos + i) != text.charAt(i)) return false;
        }
        return true;
    }

    /**
     * Returns the first index that is not an identifier character, or bufferEnd.
     */
    private int identifierEnd(int pos) {
        while (pos < bufferEnd && Character.isJavaIdentifierPart(buffer.charAt(pos))) pos++;
        return pos;
    }

    /**
     * Uses Java's rules, so "_" and "$" start identifiers while digits do not.
     */
    private static boolean isIdentifierStart(char c) {
        return Character.isJavaIdentifierStart(c);
    }
}
