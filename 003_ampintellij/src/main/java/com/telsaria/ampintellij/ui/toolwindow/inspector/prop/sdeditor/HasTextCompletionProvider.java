package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor;

import com.intellij.util.textCompletion.TextCompletionProvider;

/**
 * A text field whose completion provider callers can reach, to fill its variants.
 */
public interface HasTextCompletionProvider {

    String getText();

    void setText(String text);

    TextCompletionProvider getProvider();
}
