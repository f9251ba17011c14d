// Stand-in for the JSON plug-in's JsonStringLiteral: a quoted string.
package com.intellij.json.psi;

import org.jetbrains.annotations.NotNull;

public interface JsonStringLiteral extends JsonLiteral {
    /** The string without its quotes, escapes resolved. */
    @NotNull String getValue();
}
