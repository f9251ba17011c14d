// Stand-in for the YAML plug-in's YAMLScalarTextImpl: a block scalar ("|" or ">").
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;

public class YAMLScalarTextImpl extends YAMLScalarImpl {
    public YAMLScalarTextImpl(ASTNode node) {
        super(node);
    }
}
