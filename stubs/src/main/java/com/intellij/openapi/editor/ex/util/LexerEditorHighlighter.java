// Stand-in for the IntelliJ Platform's LexerEditorHighlighter: runs a syntax highlighter's lexer over the whole text
// (again on every change) and answers the tokens with their colors.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class LexerEditorHighlighter implements EditorHighlighter {
    private final SyntaxHighlighter highlighter;
    private EditorColorsScheme scheme;
    private Document document = new DocumentImpl("");
    protected final List<Token> tokens = new ArrayList<>();
    private DataStorage storage;

    /** A null highlighter (no language support) lexes the text as plain text. */
    public LexerEditorHighlighter(@Nullable SyntaxHighlighter highlighter, @NotNull EditorColorsScheme scheme) {
        this.highlighter = highlighter != null ? highlighter : new PlainSyntaxHighlighter();
        this.scheme = scheme;
    }

    protected @NotNull DataStorage createStorage() {
        return new DataStorage();
    }

    public @NotNull SyntaxHighlighter getSyntaxHighlighter() {
        return highlighter;
    }

    protected record Token(int start, int end, IElementType type, SyntaxHighlighter highlighter) {
    }

    @Override
    public synchronized void setText(@NotNull CharSequence text) {
        document = new DocumentImpl(text);
        relex();
    }

    @Override
    public synchronized void documentChanged(@NotNull DocumentEvent event) {
        document = event.getDocument();
        relex();
    }

    private void relex() {
        tokens.clear();
        storage = createStorage();
        CharSequence text = document.getImmutableCharSequence();
        lex(highlighter, text, 0, text.length(), 0);
    }

    /** Adds the tokens of the range, as the given highlighter's lexer splits it. */
    protected void lex(@NotNull SyntaxHighlighter syntaxHighlighter, @NotNull CharSequence text, int start, int end, int state) {
        Lexer lexer = syntaxHighlighter.getHighlightingLexer();
        lexer.start(text, start, end, state);
        while (lexer.getTokenType() != null) {
            addToken(lexer.getTokenStart(), lexer.getTokenEnd(), lexer.getTokenType(), syntaxHighlighter, text);
            storage.setData(tokens.size() - 1, lexer.getState());
            lexer.advance();
        }
    }

    protected void addToken(int start, int end, @NotNull IElementType type, @NotNull SyntaxHighlighter syntaxHighlighter,
                            @NotNull CharSequence text) {
        tokens.add(new Token(start, end, type, syntaxHighlighter));
    }

    @Override
    public void setColorScheme(@NotNull EditorColorsScheme scheme) {
        this.scheme = scheme;
    }

    @Override
    public synchronized @NotNull HighlighterIterator createIterator(int startOffset) {
        int index = 0;
        while (index < tokens.size() && tokens.get(index).end() <= startOffset) index++;
        return new Iterator(new ArrayList<>(tokens), index, document);
    }

    private final class Iterator implements HighlighterIterator {
        private final List<Token> tokens;
        private final Document document;
        private int index;

        Iterator(List<Token> tokens, int index, Document document) {
            this.tokens = tokens;
            this.index = index;
            this.document = document;
        }

        /**
         * Only the last key's attributes are used here; the platform merges the attributes of all
         * the token's keys into one result.
         */
        @Override
        public @NotNull TextAttributes getTextAttributes() {
            TextAttributesKey[] keys = getTextAttributesKeys();
            TextAttributes attributes = keys.length == 0 ? null : scheme.getAttributes(keys[keys.length - 1]);
            return attributes != null ? attributes : new TextAttributes();
        }

        @Override
        public TextAttributesKey @NotNull [] getTextAttributesKeys() {
            Token token = tokens.get(index);
            return token.highlighter().getTokenHighlights(token.type());
        }

        @Override
        public int getStart() {
            return tokens.get(index).start();
        }

        @Override
        public int getEnd() {
            return tokens.get(index).end();
        }

        @Override
        public IElementType getTokenType() {
            return tokens.get(index).type();
        }

        @Override
        public void advance() {
            index++;
        }

        @Override
        public void retreat() {
            index--;
        }

        @Override
        public boolean atEnd() {
            return index < 0 || index >= tokens.size();
        }

        @Override
        public @NotNull Document getDocument() {
            return document;
        }
    }
}
