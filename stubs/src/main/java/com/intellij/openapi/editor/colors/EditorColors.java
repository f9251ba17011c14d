// Stand-in for the IntelliJ Platform's EditorColors: keys of the editor's own colors.
package com.intellij.openapi.editor.colors;

public interface EditorColors {
    TextAttributesKey SEARCH_RESULT_ATTRIBUTES = TextAttributesKey.createTextAttributesKey("SEARCH_RESULT_ATTRIBUTES");
}
