// Stand-in for the Properties plug-in's PropertyValueImpl: the value of a property, a leaf of its tree.
package com.intellij.lang.properties.psi.impl;

import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

public class PropertyValueImpl extends LeafPsiElement {
    public PropertyValueImpl(IElementType type, CharSequence text) {
        super(type, text);
    }
}
