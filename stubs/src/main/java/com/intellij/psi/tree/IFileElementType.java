// Stand-in for the IntelliJ Platform's IFileElementType: the element type of a file's root node.
package com.intellij.psi.tree;

import com.intellij.lang.Language;

public class IFileElementType extends IElementType {
    public IFileElementType(Language language) {
        super("FILE", language);
    }

    public IFileElementType(String debugName, Language language) {
        super(debugName, language);
    }
}
