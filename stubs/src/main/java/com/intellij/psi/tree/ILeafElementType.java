// Stand-in for the IntelliJ Platform's ILeafElementType: a token type that creates its own leaves.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;

public interface ILeafElementType {
    ASTNode createLeafNode(CharSequence leafText);
}
