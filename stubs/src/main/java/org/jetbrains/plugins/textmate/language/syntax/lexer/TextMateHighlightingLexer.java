// Stand-in for the TextMate bundles plug-in's TextMateHighlightingLexer: with no grammar engine here, each line is one plain token.
package org.jetbrains.plugins.textmate.language.syntax.lexer;

import com.intellij.lexer.Lexer;
import com.intellij.psi.PlainTextTokenTypes;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.plugins.textmate.language.TextMateLanguageDescriptor;

public class TextMateHighlightingLexer extends Lexer {
    private final int lineLimit;
    private CharSequence buffer = "";
    private int end;
    private int tokenStart;
    private int tokenEnd;

    public TextMateHighlightingLexer(TextMateLanguageDescriptor descriptor, int lineLimit) {
        // The descriptor is ignored here, so tokens never come from a grammar's rules as they do
        // in the plug-in's lexer.
        this.lineLimit = lineLimit;
    }

    @Override
    public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
        this.buffer = buffer;
        this.end = endOffset;
        this.tokenEnd = startOffset;
        advance();
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public IElementType getTokenType() {
        return tokenStart < end ? PlainTextTokenTypes.PLAIN_TEXT : null;
    }

    @Override
    public int getTokenStart() {
        return tokenStart;
    }

    @Override
    public int getTokenEnd() {
        return tokenEnd;
    }

    /** The next line, its line end included (at most lineLimit characters when the limit is positive). */
    @Override
    public void advance() {
        tokenStart = tokenEnd;
        int i = tokenStart;
        while (i < end && buffer.charAt(i) != '\n' && (lineLimit <= 0 || i - tokenStart < lineLimit)) i++;
        if (i < end && buffer.charAt(i) == '\n') i++;
        tokenEnd = i;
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
