// Stand-in for the IntelliJ Platform's BackgroundEditorHighlighter: the highlighting passes of a file editor.
package com.intellij.codeHighlighting;

public interface BackgroundEditorHighlighter {
}
