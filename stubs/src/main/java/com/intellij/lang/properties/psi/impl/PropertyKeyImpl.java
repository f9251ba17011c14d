// Stand-in for the Properties plug-in's PropertyKeyImpl: the key of a property, a leaf of its tree.
package com.intellij.lang.properties.psi.impl;

import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;

public class PropertyKeyImpl extends LeafPsiElement {
    public PropertyKeyImpl(IElementType type, CharSequence text) {
        super(type, text);
    }
}
