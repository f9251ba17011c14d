// Stand-in for the IntelliJ Platform's EditorKind.
package com.intellij.openapi.editor;

public enum EditorKind {
    UNTYPED, MAIN_EDITOR, CONSOLE, PREVIEW, DIFF
}
