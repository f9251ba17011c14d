// Stand-in for the YAML plug-in's YAMLHashImpl: a mapping written in braces, "{a: 1, b: 2}".
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;

public class YAMLHashImpl extends YAMLMappingImpl {
    public YAMLHashImpl(ASTNode node) {
        super(node);
    }
}
