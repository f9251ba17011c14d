// Stand-in for the YAML plug-in's YAMLSequenceImpl: a block ("- item") or flow ("[a, b]") sequence.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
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
}
