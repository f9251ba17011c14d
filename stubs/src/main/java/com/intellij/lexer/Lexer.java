// Stand-in for the IntelliJ Platform's Lexer: splits text into typed tokens.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

public abstract class Lexer {
    public abstract void start(CharSequence buffer, int startOffset, int endOffset, int initialState);

    public final void start(CharSequence text) {
        start(text, 0, text.length(), 0);
    }

    public abstract int getState();

    public abstract IElementType getTokenType();

    public abstract int getTokenStart();

    public abstract int getTokenEnd();

    public abstract void advance();

    public abstract CharSequence getBufferSequence();

    public abstract int getBufferEnd();

    public String getTokenText() {
        return getBufferSequence().subSequence(getTokenStart(), getTokenEnd()).toString();
    }
}
