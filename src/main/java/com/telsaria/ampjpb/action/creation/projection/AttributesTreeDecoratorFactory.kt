/*
 * Project-level service that wraps the attributes checkbox tree and its root node in a
 * ToolbarDecorator; getInstance returns the implementation registered for the given project.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.intellij.openapi.project.Project
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ToolbarDecorator

abstract class AttributesTreeDecoratorFactory {

    abstract fun getDecorator(attributesTree: CheckboxTree, rootNode: CheckedTreeNode): ToolbarDecorator


    companion object {
        fun getInstance(project: Project): AttributesTreeDecoratorFactory {
            return project.getService(AttributesTreeDecoratorFactory::class.java)
        }
    }
}
