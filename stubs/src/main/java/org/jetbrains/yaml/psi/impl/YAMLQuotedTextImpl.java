// Stand-in for the YAML plug-in's YAMLQuotedTextImpl: a single- or double-quoted scalar.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.yaml.psi.YAMLQuotedText;

public class YAMLQuotedTextImpl extends YAMLScalarImpl implements YAMLQuotedText {
    public YAMLQuotedTextImpl(ASTNode node) {
        super(node);
    }

    @Override
    public boolean isSingleQuote() {
        return getText().startsWith("'");
    }
}
