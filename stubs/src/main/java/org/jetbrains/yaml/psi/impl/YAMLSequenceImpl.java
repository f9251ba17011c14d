// Stand-in for the YAML plug-in's YAMLSequenceImpl: a block ("- item") or flow ("[a, b]") sequence.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;

import java.util.ArrayList;
import java.util.List;

public class YAMLSequenceImpl extends YAMLValueImpl implements YAMLSequence {
    public YAMLSequenceImpl(ASTNode node) {
        super(node);
    }

    @Override
    public List<YAMLSequenceItem> getItems() {
        List<YAMLSequenceItem> items = new ArrayList<>();
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof YAMLSequenceItem) items.add((YAMLSequenceItem) child);
        }
        return items;
    }

    /** An item added to a block sequence is written anew at the sequence's column; a line end added last gets that indent. */
    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        int column = YAMLEdits.column(this);
        if (element instanceof YAMLSequenceItem item && getNode().getElementType() == YAMLElementTypes.SEQUENCE) {
            element = ((YAMLSequence) YAMLEdits.valueAt(this, YAMLEdits.renderItem(item, column), column)).getItems().get(0);
        }
        PsiElement added = super.addBefore(element, anchor);
        if (anchor == null && column > 0 && added.getNode().getElementType() == YAMLTokenTypes.EOL) {
            getNode().addChild(YAMLEdits.leaf(YAMLTokenTypes.INDENT, " ".repeat(column)));
        }
        return added;
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        if (element instanceof YAMLSequenceItem item && getNode().getElementType() == YAMLElementTypes.SEQUENCE) {
            int column = YAMLEdits.column(this);
            element = ((YAMLSequence) YAMLEdits.valueAt(this, YAMLEdits.renderItem(item, column), column)).getItems().get(0);
        }
        return super.addAfter(element, anchor);
    }

    @Override
    public PsiElement add(PsiElement element) {
        return addBefore(element, null);
    }
}
