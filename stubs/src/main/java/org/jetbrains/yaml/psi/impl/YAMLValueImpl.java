// Stand-in for the YAML plug-in's YAMLValueImpl: a value node (scalar, mapping or sequence).
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.yaml.psi.YAMLValue;

public abstract class YAMLValueImpl extends YAMLPsiElementImpl implements YAMLValue {
    protected YAMLValueImpl(ASTNode node) {
        super(node);
    }
}
