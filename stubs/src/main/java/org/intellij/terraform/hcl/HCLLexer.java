// Stand-in for the Terraform plug-in's HCL and HIL lexers: the tokens of an HCL text, or of an interpolated string's
// content (text, then the tokens of each ${ } expression).
package org.intellij.terraform.hcl;

import com.intellij.lexer.Lexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import static org.intellij.terraform.hcl.HCLElementTypes.*;

final class HCLLexer extends Lexer {
    private final boolean template;
    private CharSequence buffer = "";
    private int end;
    private final List<IElementType> types = new ArrayList<>();
    private final List<Integer> starts = new ArrayList<>();
    private int index;

    HCLLexer(boolean template) {
        this.template = template;
    }

    /**
     * The whole range is split into tokens here at once, with one extra start that closes the last
     * token. initialState is ignored and getState always returns 0, unlike the plug-in's
     * flex-based lexers, whose states let the editor restart lexing partway through a file.
     */
    @Override
    public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
        this.buffer = buffer;
        this.end = endOffset;
        types.clear();
        starts.clear();
        index = 0;
        String s = buffer.toString();
        int i = startOffset;
        int depth = template ? 0 : -1; // in a template: the open braces of the current ${ }, 0 outside
        while (i < endOffset) {
            int from = i;
            IElementType type;
            char c = s.charAt(i);
            if (depth == 0) {
                if (s.startsWith("${", i)) {
                    type = INTERPOLATION_START;
                    i += 2;
                    depth = 1;
                } else {
                    while (i < endOffset && !s.startsWith("${", i)) i += s.startsWith("$${", i) ? 3 : 1;
                    type = TEMPLATE_TEXT;
                }
            } else if (Character.isWhitespace(c)) {
                while (i < endOffset && Character.isWhitespace(s.charAt(i))) i++;
                type = TokenType.WHITE_SPACE;
            } else if (c == '#' || s.startsWith("//", i)) {
                while (i < endOffset && s.charAt(i) != '\n') i++;
                type = LINE_COMMENT;
            } else if (s.startsWith("/*", i)) {
                int close = s.indexOf("*/", i + 2);
                i = close < 0 || close + 2 > endOffset ? endOffset : close + 2;
                type = BLOCK_COMMENT;
            } else if (c == '"') {
                i = Math.min(string(s, i), endOffset);
                type = DOUBLE_QUOTED_STRING;
            } else if (s.startsWith("<<", i) && heredoc(s, i) > 0) {
                // Here a heredoc, from "<<" through the line of its closing marker, is a single
                // HEREDOC token, where the plug-in's lexer splits it into start, marker and line
                // tokens.
                i = Math.min(heredoc(s, i), endOffset);
                type = HEREDOC;
            } else if (Character.isDigit(c)) {
                while (i < endOffset && Character.isDigit(s.charAt(i))) i++;
                if (i + 1 < endOffset && s.charAt(i) == '.' && Character.isDigit(s.charAt(i + 1))) {
                    i++;
                    while (i < endOffset && Character.isDigit(s.charAt(i))) i++;
                }
                if (i + 1 < endOffset && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                    int j = i + 1;
                    if (j < endOffset && (s.charAt(j) == '+' || s.charAt(j) == '-')) j++;
                    if (j < endOffset && Character.isDigit(s.charAt(j))) {
                        i = j;
                        while (i < endOffset && Character.isDigit(s.charAt(i))) i++;
                    }
                }
                type = NUMBER;
            } else if (Character.isLetter(c) || c == '_') {
                while (i < endOffset && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '-')) i++;
                type = ID;
            } else {
                i++;
                type = switch (c) {
                    case '{' -> {
                        if (depth > 0) depth++;
                        yield L_CURLY;
                    }
                    case '}' -> {
                        if (depth > 0) depth--;
                        yield R_CURLY;
                    }
                    case '[' -> L_BRACKET;
                    case ']' -> R_BRACKET;
                    case '(' -> L_PAREN;
                    case ')' -> R_PAREN;
                    case ',' -> COMMA;
                    case '?' -> QUESTION;
                    case ':' -> {
                        if (i < endOffset && s.charAt(i) == ':') i++;
                        yield i - from == 2 ? OP : COLON;
                    }
                    case '.' -> {
                        if (s.startsWith("..", i)) i += 2;
                        yield i - from == 3 ? OP : DOT;
                    }
                    case '=' -> {
                        if (i < endOffset && (s.charAt(i) == '=' || s.charAt(i) == '>')) i++;
                        yield i - from == 2 ? OP : EQUALS;
                    }
                    case '!', '<', '>' -> {
                        if (i < endOffset && s.charAt(i) == '=') i++;
                        yield OP;
                    }
                    case '&', '|' -> {
                        if (i < endOffset && s.charAt(i) == c) i++;
                        yield OP;
                    }
                    case '+', '-', '*', '/', '%' -> OP;
                    default -> TokenType.BAD_CHARACTER;
                };
            }
            i = Math.min(i, endOffset);
            types.add(type);
            starts.add(from);
        }
        starts.add(Math.max(i, startOffset));
    }

    /** The end of the quoted string starting at i: after its closing quote, or at the line's end if it has none. */
    static int string(String s, int i) {
        i++;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '\\') i += 2;
            else if (c == '"') return i + 1;
            else if (c == '\n') return i;
            else if (s.startsWith("$${", i) || s.startsWith("%%{", i)) i += 3;
            else if (s.startsWith("${", i) || s.startsWith("%{", i)) i = interpolation(s, i + 2);
            else i++;
        }
        return s.length();
    }

    /** The end of the interpolation whose content starts at i: after its closing brace. */
    private static int interpolation(String s, int i) {
        int depth = 1;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '"') {
                i = string(s, i);
                continue;
            }
            i++;
            if (c == '{') depth++;
            else if (c == '}' && --depth == 0) return i;
        }
        return s.length();
    }

    /** The end of the heredoc starting at i (after its closing marker's line), or -1 if no heredoc starts there. */
    private static int heredoc(String s, int i) {
        int j = i + 2;
        if (j < s.length() && s.charAt(j) == '-') j++;
        int nameStart = j;
        while (j < s.length() && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_')) j++;
        if (j == nameStart) return -1;
        String marker = s.substring(nameStart, j);
        int line = s.indexOf('\n', j);
        while (line >= 0) {
            int next = s.indexOf('\n', line + 1);
            int lineEnd = next < 0 ? s.length() : next;
            if (s.substring(line + 1, lineEnd).trim().equals(marker)) return lineEnd;
            line = next;
        }
        return s.length();
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public IElementType getTokenType() {
        return index < types.size() ? types.get(index) : null;
    }

    @Override
    public int getTokenStart() {
        return starts.get(index);
    }

    @Override
    public int getTokenEnd() {
        return starts.get(index + 1);
    }

    @Override
    public void advance() {
        index++;
    }

    @Override
    public CharSequence getBufferSequence() {
        return buffer;
    }

    @Override
    public int getBufferEnd() {
        return end;
    }
}
