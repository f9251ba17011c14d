// Stand-in for the IntelliJ Platform's TextFieldWithAutoCompletionListProvider: completion of a text field from a
// list of variants, each shown through its lookup string, icon, tail and type text.
package com.intellij.ui;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.CharFilter;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.util.textCompletion.TextCompletionProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class TextFieldWithAutoCompletionListProvider<T> implements TextCompletionProvider, Comparator<T> {
    protected @NotNull Collection<T> myVariants;
    private @Nullable String myCompletionAdvertisement;

    protected TextFieldWithAutoCompletionListProvider(@Nullable Collection<T> variants) {
        setItems(variants);
    }

    public void setItems(@Nullable Collection<T> variants) {
        myVariants = variants == null ? Collections.emptyList() : new ArrayList<>(variants);
    }

    /** The variants for a prefix; the list given to the provider by default. */
    public @NotNull Collection<T> getItems(String prefix, boolean cached, CompletionParameters parameters) {
        if (prefix == null) return Collections.emptyList();
        List<T> items = new ArrayList<>(myVariants);
        items.sort(this);
        return items;
    }

    /** The variants whose lookup string matches the prefix, in order; what the field's completion popup shows. */
    public @NotNull List<T> getMatchingItems(@NotNull String prefix) {
        PrefixMatcher matcher = createPrefixMatcher(prefix);
        List<T> result = new ArrayList<>();
        for (T item : getItems(prefix, true, null)) {
            String s = getLookupString(item);
            if (matcher.prefixMatches(s)) result.add(item);
        }
        return result;
    }

    @Override
    public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull String prefix,
                                       @NotNull CompletionResultSet result) {
        CompletionResultSet matched = result.withPrefixMatcher(createPrefixMatcher(prefix));
        for (T item : getItems(prefix, true, parameters)) {
            matched.addElement(createLookupBuilder(item));
        }
    }

    @Override
    public @Nullable String getPrefix(@NotNull String text, int offset) {
        return getCompletionPrefix(text, offset);
    }

    public static @NotNull String getCompletionPrefix(@NotNull CompletionParameters parameters) {
        String text = parameters.getOriginalFile().getText();
        return getCompletionPrefix(text, parameters.getOffset());
    }

    private static @NotNull String getCompletionPrefix(@NotNull String text, int offset) {
        int end = Math.min(Math.max(offset, 0), text.length());
        int i = text.lastIndexOf(' ', end - 1) + 1;
        int j = text.lastIndexOf('\n', end - 1) + 1;
        return text.substring(Math.max(i, j), end);
    }

    public @NotNull PrefixMatcher createPrefixMatcher(@NotNull String prefix) {
        return new PlainPrefixMatcher(prefix);
    }

    @Override
    public @NotNull CompletionResultSet applyPrefixMatcher(@NotNull CompletionResultSet result, @NotNull String prefix) {
        return result.withPrefixMatcher(createPrefixMatcher(prefix));
    }

    public void setAdvertisement(@Nullable String text) {
        myCompletionAdvertisement = text;
    }

    @Override
    public @Nullable String getAdvertisement() {
        return myCompletionAdvertisement;
    }

    @Override
    public @Nullable CharFilter.Result acceptChar(char c) {
        return null;
    }

    public @NotNull LookupElementBuilder createLookupBuilder(@NotNull T item) {
        LookupElementBuilder builder = LookupElementBuilder.create(item, getLookupString(item)).withIcon(getIcon(item));
        String tail = getTailText(item);
        if (tail != null) builder = builder.withTailText(tail, true);
        String type = getTypeText(item);
        if (type != null) builder = builder.withTypeText(type);
        return builder;
    }

    protected abstract @NotNull String getLookupString(@NotNull T item);

    protected @Nullable String getTailText(@NotNull T item) {
        return null;
    }

    protected @Nullable String getTypeText(@NotNull T item) {
        return null;
    }

    protected @Nullable Icon getIcon(@NotNull T item) {
        return null;
    }

    /** Orders variants by lookup string, ignoring case. */
    @Override
    public int compare(T item1, T item2) {
        if (item1 == item2) return 0;
        if (item1 == null) return -1;
        if (item2 == null) return 1;
        return String.CASE_INSENSITIVE_ORDER.compare(getLookupString(item1), getLookupString(item2));
    }
}
