// Stand-in for the IntelliJ Platform's PlainTextTokenTypes.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.psi.tree.IElementType;

public interface PlainTextTokenTypes {
    IElementType PLAIN_TEXT = new IElementType("PLAIN_TEXT", Language.ANY);
}
