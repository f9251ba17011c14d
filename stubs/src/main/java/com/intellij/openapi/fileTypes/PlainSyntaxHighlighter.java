// Stand-in for the IntelliJ Platform's PlainSyntaxHighlighter: the whole text as one plain token.
package com.intellij.openapi.fileTypes;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PlainTextTokenTypes;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PlainSyntaxHighlighter extends SyntaxHighlighterBase {
    @Override
    public @NotNull Lexer getHighlightingLexer() {
        return new Lexer() {
            private CharSequence buffer = "";
            private int start;
            private int end;
            private int position;

            @Override
            public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
                this.buffer = buffer;
                this.start = startOffset;
                this.end = endOffset;
                this.position = startOffset;
            }

            @Override
            public int getState() {
                return 0;
            }

            @Override
            public IElementType getTokenType() {
                return position < end ? PlainTextTokenTypes.PLAIN_TEXT : null;
            }

            @Override
            public int getTokenStart() {
                return position < end ? start : end;
            }

            @Override
            public int getTokenEnd() {
                return end;
            }

            @Override
            public void advance() {
                position = end;
            }

            @Override
            public CharSequence getBufferSequence() {
                return buffer;
            }

            @Override
            public int getBufferEnd() {
                return end;
            }
        };
    }

    @Override
    public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
        // No attributes key is given here, so plain text takes no color from the scheme, while the
        // platform gives its token the scheme's plain-text key.
        return EMPTY;
    }
}
