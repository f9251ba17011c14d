// Stand-in for the IntelliJ Platform's FoldingDescriptor: a range of a node that can fold.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.FoldingGroup;
import com.intellij.openapi.util.TextRange;

public class FoldingDescriptor {
    private final ASTNode node;
    private final TextRange range;
    private String placeholderText;
    private FoldingGroup group;

    public FoldingDescriptor(ASTNode node, TextRange range) {
        this.node = node;
        this.range = range;
    }

    public FoldingDescriptor(ASTNode node, TextRange range, FoldingGroup group) {
        this(node, range);
        this.group = group;
    }

    public FoldingDescriptor(ASTNode node, TextRange range, Object group, String placeholderText) {
        this(node, range);
        // A group that is not a FoldingGroup is dropped here; the platform constructor takes only
        // a FoldingGroup.
        if (group instanceof FoldingGroup g) this.group = g;
        this.placeholderText = placeholderText;
    }

    public FoldingGroup getGroup() {
        return group;
    }

    public ASTNode getElement() {
        return node;
    }

    public TextRange getRange() {
        return range;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }
}
