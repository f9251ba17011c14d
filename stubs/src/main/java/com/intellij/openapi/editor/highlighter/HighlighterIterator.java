// Stand-in for the IntelliJ Platform's HighlighterIterator: walks the highlighted tokens of a text.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public interface HighlighterIterator {
    @NotNull TextAttributes getTextAttributes();

    TextAttributesKey @NotNull [] getTextAttributesKeys();

    int getStart();

    int getEnd();

    IElementType getTokenType();

    void advance();

    void retreat();

    boolean atEnd();

    @NotNull Document getDocument();
}
