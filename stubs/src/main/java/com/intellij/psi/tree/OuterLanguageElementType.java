// Stand-in for the IntelliJ Platform's OuterLanguageElementType: the token type of template spans inside a data-language tree.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.templateLanguages.OuterLanguageElementImpl;

public class OuterLanguageElementType extends IElementType implements ILeafElementType {
    public OuterLanguageElementType(String debugName, Language language) {
        super(debugName, language);
    }

    @Override
    public ASTNode createLeafNode(CharSequence leafText) {
        return new OuterLanguageElementImpl(this, leafText);
    }
}
