// Stand-in for the YAML plug-in's YAMLKeyValueImpl: a "key: value" pair; its key is a leaf, its value a node.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.jetbrains.yaml.psi.YAMLValue;

public class YAMLKeyValueImpl extends YAMLPsiElementImpl implements YAMLKeyValue {
    public YAMLKeyValueImpl(ASTNode node) {
        super(node);
    }

    @Override
    public PsiElement getKey() {
        ASTNode key = getNode().findChildByType(YAMLTokenTypes.SCALAR_KEY);
        return key == null ? null : key.getPsi();
    }

    @Override
    public String getKeyText() {
        PsiElement key = getKey();
        return key == null ? "" : YAMLScalarImpl.valueOf(key.getText());
    }

    @Override
    public String getName() {
        return getKeyText();
    }

    @Override
    public PsiElement setName(String name) {
        ASTNode key = getNode().findChildByType(YAMLTokenTypes.SCALAR_KEY);
        if (key instanceof LeafElement) ((LeafElement) key).replaceWithText(name);
        return this;
    }

    @Override
    public YAMLValue getValue() {
        return findChildByClass(YAMLValue.class);
    }

    @Override
    public String getValueText() {
        YAMLValue value = getValue();
        if (value == null) return "";
        return value instanceof YAMLScalar ? ((YAMLScalar) value).getTextValue() : value.getText();
    }

    /** Puts the value after the colon (a block mapping or sequence on the next lines, indented below the key). */
    @Override
    public void setValue(YAMLValue value) {
        ASTNode node = getNode();
        ASTNode colon = node.findChildByType(YAMLTokenTypes.COLON);
        if (colon == null) return;
        if (colon.getTreeNext() != null) node.removeRange(colon.getTreeNext(), null);
        if (value == null) return;
        IElementType type = value.getNode().getElementType();
        if (type == YAMLElementTypes.MAPPING || type == YAMLElementTypes.SEQUENCE) {
            int column = YAMLEdits.column(this) + 2;
            YAMLKeyValue holder = YAMLEdits.mappingAt(this, "k:\n" + " ".repeat(column) + YAMLEdits.reindent(value, column), 0)
                    .getKeyValues().iterator().next();
            YAMLEdits.newLine(node, null, column);
            node.addChild(holder.getValue().getNode().copyElement());
        } else {
            node.addChild(YAMLEdits.leaf(YAMLTokenTypes.WHITESPACE, " "));
            node.addChild(value.getNode().copyElement());
        }
    }

    @Override
    public YAMLMapping getParentMapping() {
        PsiElement parent = getParent();
        return parent instanceof YAMLMapping ? (YAMLMapping) parent : null;
    }
}
