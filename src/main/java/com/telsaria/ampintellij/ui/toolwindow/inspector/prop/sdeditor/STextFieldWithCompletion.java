/*
 * Completion-enabled text field that starts with empty text and keeps the provider it was given so
 * that callers can read it back. Callers choose only showHint; the other superclass flags are
 * fixed.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor;

import com.intellij.openapi.project.Project;
import com.intellij.util.textCompletion.TextCompletionProvider;
import com.intellij.util.textCompletion.TextFieldWithCompletion;

import org.jetbrains.annotations.NotNull;

/**
 * Adds possibility to get accessor to TextCompletionProvider
 */
public class STextFieldWithCompletion extends TextFieldWithCompletion {

    private final TextCompletionProvider provider;

    public STextFieldWithCompletion(@NotNull final Project project,
                                    @NotNull final TextCompletionProvider provider,
                                    final boolean showHint) {
        super(project, provider, "", true, true, false, showHint);

        this.provider = provider;
    }

    public TextCompletionProvider getProvider() {
        return provider;
    }
}
