// Stand-in for the IntelliJ Platform's LayeredLexerEditorHighlighter: tokens of registered types are split again by
// their layer's highlighter (a template language over its data language).
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public class LayeredLexerEditorHighlighter extends LexerEditorHighlighter {
    private final Map<IElementType, LayerDescriptor> layers = new HashMap<>();

    public LayeredLexerEditorHighlighter(@Nullable SyntaxHighlighter highlighter, @NotNull EditorColorsScheme scheme) {
        super(highlighter, scheme);
    }

    public synchronized void registerLayer(@NotNull IElementType tokenType, @NotNull LayerDescriptor layer) {
        layers.put(tokenType, layer);
    }

    public synchronized void unregisterLayer(@NotNull IElementType tokenType) {
        layers.remove(tokenType);
    }

    @Override
    protected void addToken(int start, int end, @NotNull IElementType type, @NotNull SyntaxHighlighter syntaxHighlighter,
                            @NotNull CharSequence text) {
        LayerDescriptor layer = layers.get(type);
        if (layer == null || layer.getLayerHighlighter() == syntaxHighlighter) {
            super.addToken(start, end, type, syntaxHighlighter, text);
            return;
        }
        lex(layer.getLayerHighlighter(), text, start, end, 0);
    }
}
