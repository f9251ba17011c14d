/*
 * Base auto-completion field of the plug-in, built exactly like the library field it extends.
 */
package com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor;

import com.intellij.openapi.project.Project;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.ui.TextFieldWithAutoCompletionListProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The plug-in's auto-completion text field; subclasses set up the editor it creates.
 */
public class STextFieldWithAutoCompletion<T> extends TextFieldWithAutoCompletion<T> {

    /**
     * Every argument goes to the base field unchanged: the project may be null, the provider
     * supplies the variants, and text, when given, is the starting content.
     */
    public STextFieldWithAutoCompletion(@Nullable Project project,
                                        @NotNull TextFieldWithAutoCompletionListProvider<T> provider,
                                        boolean showCompletionHint,
                                        @Nullable String text) {
        super(project, provider, showCompletionHint, text);
    }
}
