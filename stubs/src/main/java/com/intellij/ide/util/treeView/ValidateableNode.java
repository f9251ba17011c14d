// Stand-in for the IntelliJ Platform's ValidateableNode: a tree node that can go stale.
package com.intellij.ide.util.treeView;

public interface ValidateableNode {
    boolean isValid();
}
