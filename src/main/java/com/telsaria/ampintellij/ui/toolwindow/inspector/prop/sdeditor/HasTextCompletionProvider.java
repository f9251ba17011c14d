/*
 * Lets a text field hand out its completion provider alongside the text get and set methods of
 * TextAccessor.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor;

import com.intellij.ui.TextAccessor;
import com.intellij.util.textCompletion.TextCompletionProvider;

/**
 * A text field whose completion provider callers can reach, to fill its variants.
 */
public interface HasTextCompletionProvider extends TextAccessor {

    TextCompletionProvider getProvider();
}
