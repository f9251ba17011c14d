// Stand-in for the YAML plug-in's YAMLSequenceItemImpl: one item of a sequence.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;

public class YAMLSequenceItemImpl extends YAMLPsiElementImpl implements YAMLSequenceItem {
    public YAMLSequenceItemImpl(ASTNode node) {
        super(node);
    }

    @Override
    public YAMLValue getValue() {
        return findChildByClass(YAMLValue.class);
    }
}
