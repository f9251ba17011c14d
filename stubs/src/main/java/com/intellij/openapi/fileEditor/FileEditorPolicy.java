// Stand-in for the IntelliJ Platform's FileEditorPolicy: whether a provider's editor stands beside the text editor or replaces it.
package com.intellij.openapi.fileEditor;

public enum FileEditorPolicy {
    NONE,
    HIDE_DEFAULT_EDITOR
}
