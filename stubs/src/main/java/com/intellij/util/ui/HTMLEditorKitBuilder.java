// Stand-in for the IntelliJ Platform's HTMLEditorKitBuilder: the HTML editor kit for read-only HTML panes.
package com.intellij.util.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.text.html.HTMLEditorKit;

public final class HTMLEditorKitBuilder {
    /**
     * A plain Swing kit, without the platform's IDE styling.
     */
    public static @NotNull HTMLEditorKit simple() { return new HTMLEditorKit(); }

    public @NotNull HTMLEditorKit build() { return new HTMLEditorKit(); }
}
