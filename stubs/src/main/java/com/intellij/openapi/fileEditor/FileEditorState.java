// Stand-in for the IntelliJ Platform's FileEditorState.
package com.intellij.openapi.fileEditor;

import org.jetbrains.annotations.NotNull;

public interface FileEditorState {
    FileEditorState INSTANCE = (otherState, level) -> true;

    boolean canBeMergedWith(@NotNull FileEditorState otherState, @NotNull FileEditorStateLevel level);
}
