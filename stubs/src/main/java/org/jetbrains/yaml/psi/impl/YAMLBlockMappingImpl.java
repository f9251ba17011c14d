// Stand-in for the YAML plug-in's YAMLBlockMappingImpl: a mapping written as indented "key: value" lines.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;

public class YAMLBlockMappingImpl extends YAMLMappingImpl {
    public YAMLBlockMappingImpl(ASTNode node) {
        super(node);
    }
}
