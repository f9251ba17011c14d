// Stand-in for the IntelliJ Platform's HighlightDisplayLevel: how an inspection's problems are shown by default.
package com.intellij.codeHighlighting;

import com.intellij.lang.annotation.HighlightSeverity;

public final class HighlightDisplayLevel {
    public static final HighlightDisplayLevel DO_NOT_SHOW = new HighlightDisplayLevel(HighlightSeverity.INFORMATION);
    public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel(HighlightSeverity.ERROR);
    public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel(HighlightSeverity.WARNING);
    public static final HighlightDisplayLevel WEAK_WARNING = new HighlightDisplayLevel(HighlightSeverity.WEAK_WARNING);

    private final HighlightSeverity severity;

    private HighlightDisplayLevel(HighlightSeverity severity) {
        this.severity = severity;
    }

    public HighlightSeverity getSeverity() {
        return severity;
    }
}
