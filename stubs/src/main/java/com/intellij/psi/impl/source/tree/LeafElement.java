// Stand-in for the IntelliJ Platform's LeafElement: a syntax tree node that holds a piece of text.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

public abstract class LeafElement extends TreeElement {
    private CharSequence text;

    protected LeafElement(IElementType type, CharSequence text) {
        super(type);
        this.text = text;
    }

    @Override
    public String getText() {
        return text.toString();
    }

    @Override
    public CharSequence getChars() {
        return text;
    }

    @Override
    public int getTextLength() {
        return text.length();
    }

    @Override
    public ASTNode findLeafElementAt(int offset) {
        return this;
    }

    @Override
    public ASTNode copyElement() {
        return ASTFactory.leaf(getElementType(), text);
    }

    /** Replaces this leaf's text in place. */
    public LeafElement rawReplaceWithText(String newText) {
        // Changes this leaf and returns it, unlike the platform, which swaps in a new leaf and
        // returns that one.
        text = newText;
        subtreeChanged();
        return this;
    }

    public LeafElement replaceWithText(String newText) {
        return rawReplaceWithText(newText);
    }
}
