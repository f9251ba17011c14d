// Stand-in for the IntelliJ Platform's ICompositeElementType: an element type that creates its own composite nodes.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;

public interface ICompositeElementType {
    ASTNode createCompositeNode();
}
