/*
 * Declares the extension point through which plugins add child sections under an authority node.
 * all reads the registered extensions again on every access instead of caching them.
 */
package com.telsaria.ampsbb.structure.role

import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module

interface AuthoritySectionLoader {

    companion object {
        val EP_NAME = ExtensionPointName.create<AuthoritySectionLoader>("com.telsaria.ampsbb.authoritySectionLoader")

        val all: Array<AuthoritySectionLoader>
            get() = EP_NAME.extensions
    }

    /**
     * Returns nodes for one module, and an empty list adds nothing under the authority.
     */
    fun loadSections(module: Module, isAnonymous: Boolean, authority: String,
                     settings: ViewSettings): List<AbstractTreeNode<*>>
}
