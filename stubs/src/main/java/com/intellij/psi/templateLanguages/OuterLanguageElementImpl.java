// Stand-in for the IntelliJ Platform's OuterLanguageElementImpl: a leaf holding the text of a template-language span.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

public class OuterLanguageElementImpl extends LeafPsiElement implements OuterLanguageElement {
    public OuterLanguageElementImpl(IElementType type, CharSequence text) {
        super(type, text == null ? "" : text);
    }
}
