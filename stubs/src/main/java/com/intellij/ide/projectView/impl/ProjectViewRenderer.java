// Stand-in for the IntelliJ Platform's ProjectViewRenderer: draws project view nodes.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.util.treeView.NodeRenderer;

public class ProjectViewRenderer extends NodeRenderer {
    public ProjectViewRenderer() {
    }
}
