// Stand-in for the IntelliJ Platform's FileEditorLocation: a place in a file editor.
package com.intellij.openapi.fileEditor;

import org.jetbrains.annotations.NotNull;

public interface FileEditorLocation extends Comparable<FileEditorLocation> {
    @NotNull FileEditor getEditor();
}
