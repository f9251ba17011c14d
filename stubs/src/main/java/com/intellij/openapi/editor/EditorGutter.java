// Stand-in for the IntelliJ Platform's EditorGutter: the editor's left margin.
package com.intellij.openapi.editor;

import com.intellij.openapi.actionSystem.DataKey;

public interface EditorGutter {
    DataKey<EditorGutter> KEY = DataKey.create("EditorGutter");
}
