// Stand-in for the IntelliJ Platform's TextFieldWithCompletion: an editor text field with a completion provider.
package com.intellij.util.textCompletion;

import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;
import org.jetbrains.annotations.NotNull;

public class TextFieldWithCompletion extends EditorTextField {
    private final TextCompletionProvider provider;
    private final boolean autoPopup;

    public TextFieldWithCompletion(@NotNull Project project, @NotNull TextCompletionProvider provider, @NotNull String value,
                                   boolean oneLineMode, boolean autoPopup, boolean forceAutoPopup, boolean showHint) {
        // forceAutoPopup and showHint are ignored, and the provider is only stored, while the
        // platform installs it on the document to drive completion.
        super(EditorFactory.getInstance().createDocument(value), project, null, false, oneLineMode);
        this.provider = provider;
        this.autoPopup = autoPopup;
    }

    public TextFieldWithCompletion(@NotNull Project project, @NotNull TextCompletionProvider provider, @NotNull String value,
                                   boolean oneLineMode, boolean autoPopup, boolean showHint) {
        this(project, provider, value, oneLineMode, autoPopup, false, showHint);
    }

    public @NotNull TextCompletionProvider getCompletionProvider() {
        return provider;
    }

    public boolean isAutoPopup() {
        return autoPopup;
    }
}
