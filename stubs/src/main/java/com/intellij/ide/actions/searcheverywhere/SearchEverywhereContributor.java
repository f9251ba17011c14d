// Stand-in for the IntelliJ Platform's SearchEverywhereContributor: one source of search results.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.ListCellRenderer;
import java.util.Collections;
import java.util.List;

public interface SearchEverywhereContributor<Item> extends Disposable {
    ExtensionPointName<SearchEverywhereContributorFactory<?>> EP_NAME =
            ExtensionPointName.create("com.intellij.searchEverywhereContributor");

    @NotNull String getSearchProviderId();

    @NotNull String getGroupName();

    int getSortWeight();

    boolean showInFindResults();

    default boolean isShownInSeparateTab() {
        return false;
    }

    default boolean isEmptyPatternSupported() {
        return false;
    }

    void fetchElements(@NotNull String pattern, @NotNull ProgressIndicator progressIndicator, @NotNull Processor<? super Item> consumer);

    boolean processSelectedItem(@NotNull Item selected, int modifiers, @NotNull String searchText);

    @NotNull ListCellRenderer<? super Item> getElementsRenderer();

    default @NotNull List<SearchEverywhereCommandInfo> getSupportedCommands() {
        return Collections.emptyList();
    }

    default @Nullable Object getDataForItem(@NotNull Item element, @NotNull String dataId) {
        return null;
    }

    @Override
    default void dispose() {
    }
}
