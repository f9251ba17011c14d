// Stand-in for the YAML plug-in's YAMLMappingImpl: a mapping's pairs, looked up, added and deleted in its tree.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class YAMLMappingImpl extends YAMLValueImpl implements YAMLMapping {
    protected YAMLMappingImpl(ASTNode node) {
        super(node);
    }

    @Override
    public Collection<YAMLKeyValue> getKeyValues() {
        List<YAMLKeyValue> result = new ArrayList<>();
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof YAMLKeyValue) result.add((YAMLKeyValue) child);
        }
        return result;
    }

    @Override
    public YAMLKeyValue getKeyValueByKey(String keyText) {
        for (YAMLKeyValue keyValue : getKeyValues()) {
            if (keyText.equals(keyValue.getKeyText())) return keyValue;
        }
        return null;
    }

    @Override
    public void putKeyValue(YAMLKeyValue keyValueToAdd) {
        int column = YAMLEdits.column(this);
        YAMLKeyValue made = YAMLEdits.mappingAt(this, YAMLEdits.reindent(keyValueToAdd, column), column)
                .getKeyValues().iterator().next();
        YAMLKeyValue existing = getKeyValueByKey(keyValueToAdd.getKeyText());
        if (existing != null) {
            existing.replace(made);
            return;
        }
        List<YAMLKeyValue> pairs = new ArrayList<>(getKeyValues());
        insert(made, pairs.isEmpty() ? null : pairs.get(pairs.size() - 1), column);
    }

    /** Adds a copy of a pair made at the mapping's column on its own line after the given pair (null: before the first). */
    void insert(YAMLKeyValue made, YAMLKeyValue after, int column) {
        ASTNode node = getNode();
        ASTNode copy = made.getNode().copyElement();
        if (after != null) {
            ASTNode anchor = after.getNode().getTreeNext();
            YAMLEdits.newLine(node, anchor, column);
            node.addChild(copy, anchor);
            return;
        }
        ASTNode first = node.getFirstChildNode();
        while (first != null && !(first.getPsi() instanceof YAMLKeyValue)) first = first.getTreeNext();
        node.addChild(copy, first);
        if (first != null) YAMLEdits.newLine(node, first, column);
    }

    /** Deletes the pair with the line end and indent before it (for the first pair: after it). */
    @Override
    public void deleteKeyValue(YAMLKeyValue keyValueToDelete) {
        ASTNode node = keyValueToDelete.getNode();
        if (node.getTreeParent() != getNode()) return;
        ASTNode first = node;
        ASTNode prev = node.getTreePrev();
        while (YAMLEdits.isType(prev, YAMLTokenTypes.INDENT) || YAMLEdits.isType(prev, YAMLTokenTypes.WHITESPACE)) {
            first = prev;
            prev = prev.getTreePrev();
        }
        ASTNode end = node.getTreeNext();
        if (YAMLEdits.isType(prev, YAMLTokenTypes.EOL)) {
            first = prev;
        } else {
            if (YAMLEdits.isType(end, YAMLTokenTypes.EOL)) end = end.getTreeNext();
            if (YAMLEdits.isType(end, YAMLTokenTypes.INDENT)) end = end.getTreeNext();
        }
        getNode().removeRange(first, end);
    }
}
