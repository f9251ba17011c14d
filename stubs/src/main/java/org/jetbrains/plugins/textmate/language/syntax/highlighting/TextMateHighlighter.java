// Stand-in for the TextMate bundles plug-in's TextMateHighlighter: highlights over a TextMate lexer (plain text with none).
package org.jetbrains.plugins.textmate.language.syntax.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TextMateHighlighter extends SyntaxHighlighterBase {
    private final Lexer lexer;

    public TextMateHighlighter(@Nullable Lexer lexer) {
        this.lexer = lexer;
    }

    @Override
    public @NotNull Lexer getHighlightingLexer() {
        return lexer != null ? lexer : new PlainSyntaxHighlighter().getHighlightingLexer();
    }

    @Override
    public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
        // Every token gets no attributes in this stub, while the plug-in's highlighter maps
        // TextMate scopes to the theme's attributes.
        return EMPTY;
    }
}
