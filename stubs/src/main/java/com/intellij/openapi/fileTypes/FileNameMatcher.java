// Stand-in for the IntelliJ Platform's FileNameMatcher.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public interface FileNameMatcher {
    boolean acceptsCharSequence(@NotNull CharSequence fileName);

    @NotNull String getPresentableString();
}
