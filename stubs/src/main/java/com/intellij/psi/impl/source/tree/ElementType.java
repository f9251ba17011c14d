// Stand-in for the IntelliJ Platform's ElementType: sets of Java token types.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.JavaTokenType;
import com.intellij.psi.tree.TokenSet;

public interface ElementType {
    TokenSet STRING_LITERALS = TokenSet.create(JavaTokenType.STRING_LITERAL, JavaTokenType.TEXT_BLOCK_LITERAL);
}
