// Stand-in for the IntelliJ Platform's DocumentUtil.
package com.intellij.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public final class DocumentUtil {
    private DocumentUtil() {
    }

    public static @NotNull TextRange getLineTextRange(@NotNull Document document, int line) {
        return TextRange.create(document.getLineStartOffset(line), document.getLineEndOffset(line));
    }
}
