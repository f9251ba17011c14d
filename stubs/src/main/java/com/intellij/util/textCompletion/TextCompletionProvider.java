// Stand-in for the IntelliJ Platform's TextCompletionProvider: completion for a text field.
package com.intellij.util.textCompletion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.CharFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TextCompletionProvider {
    @Nullable String getAdvertisement();

    @Nullable String getPrefix(@NotNull String text, int offset);

    @NotNull CompletionResultSet applyPrefixMatcher(@NotNull CompletionResultSet result, @NotNull String prefix);

    @Nullable CharFilter.Result acceptChar(char c);

    void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull String prefix, @NotNull CompletionResultSet result);
}
