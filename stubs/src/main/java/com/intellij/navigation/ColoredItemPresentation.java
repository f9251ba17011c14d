// Stand-in for the IntelliJ Platform's ColoredItemPresentation: a presentation with text attributes for its text.
package com.intellij.navigation;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public interface ColoredItemPresentation extends ItemPresentation {
    TextAttributesKey getTextAttributesKey();
}
