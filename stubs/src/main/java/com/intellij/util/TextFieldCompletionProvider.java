// Stand-in for the IntelliJ Platform's TextFieldCompletionProvider: completion of the text before the caret in a
// text field; the prefix is the last word by default.
package com.intellij.util;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.CharFilter;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorTextField;
import com.intellij.util.textCompletion.TextCompletionProvider;
import com.intellij.util.textCompletion.TextFieldWithCompletion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextFieldCompletionProvider implements TextCompletionProvider {
    protected abstract void addCompletionVariants(@NotNull String text, int offset, @NotNull String prefix,
                                                  @NotNull CompletionResultSet result);

    protected @NotNull String getPrefix(@NotNull String currentTextPrefix) {
        int i = currentTextPrefix.length();
        while (i > 0 && Character.isJavaIdentifierPart(currentTextPrefix.charAt(i - 1))) i--;
        return currentTextPrefix.substring(i);
    }

    @Override
    public @Nullable String getAdvertisement() {
        return null;
    }

    @Override
    public @Nullable String getPrefix(@NotNull String text, int offset) {
        return getPrefix(text.substring(0, Math.min(offset, text.length())));
    }

    @Override
    public @NotNull CompletionResultSet applyPrefixMatcher(@NotNull CompletionResultSet result, @NotNull String prefix) {
        return result.withPrefixMatcher(prefix);
    }

    @Override
    public @Nullable CharFilter.Result acceptChar(char c) {
        return null;
    }

    @Override
    public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull String prefix,
                                       @NotNull CompletionResultSet result) {
        String text = parameters.getOriginalFile().getText();
        addCompletionVariants(text, parameters.getOffset(), prefix, result);
    }

    public @NotNull EditorTextField createEditor(@NotNull Project project) {
        return new TextFieldWithCompletion(project, this, "", true, true, false);
    }
}
