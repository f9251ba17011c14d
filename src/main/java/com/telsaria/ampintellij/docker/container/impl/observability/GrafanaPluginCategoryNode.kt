/*
 * Swing tree node that labels one group of plugins by category name.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import javax.swing.tree.DefaultMutableTreeNode

internal class GrafanaPluginCategoryNode(val categoryName: String) : DefaultMutableTreeNode()
