// Stand-in for the IntelliJ Platform's FindSymbolParameters: a name pattern and the scope to look in.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FindSymbolParameters {
    private final String completePattern;
    private final String localPatternName;
    private final GlobalSearchScope searchScope;

    public FindSymbolParameters(@NotNull String pattern, @NotNull String name, @NotNull GlobalSearchScope scope) {
        this.completePattern = pattern;
        this.localPatternName = name;
        this.searchScope = scope;
    }

    public static @NotNull FindSymbolParameters wrap(@NotNull String pattern, @NotNull GlobalSearchScope scope) {
        return new FindSymbolParameters(pattern, pattern, scope);
    }

    public @NotNull String getCompletePattern() {
        return completePattern;
    }

    public @NotNull String getLocalPatternName() {
        return localPatternName;
    }

    public @NotNull GlobalSearchScope getSearchScope() {
        return searchScope;
    }

    public @Nullable Project getProject() {
        return searchScope.getProject();
    }
}
