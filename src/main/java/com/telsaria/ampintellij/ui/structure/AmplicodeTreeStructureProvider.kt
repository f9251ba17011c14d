/*
 * Gives the plug-in's own trees the providers registered on its extension point.
 */
package com.telsaria.ampintellij.ui.structure

import com.intellij.ide.projectView.TreeStructureProvider
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * A tree structure provider of the plug-in's own project trees (not of the IDE's project view):
 * registered on the treeStructureProvider point.
 */
interface AmplicodeTreeStructureProvider : TreeStructureProvider {

    companion object {
        /**
         * Typed as the general TreeStructureProvider, so an extension need not implement this
         * interface to be returned.
         */
        val EP = ExtensionPointName.create<TreeStructureProvider>("com.telsaria.ampintellij.treeStructureProvider")

        /**
         * Static for Java callers; the list keeps the extension point's order.
         */
        @JvmStatic
        fun getProviders(): List<TreeStructureProvider> = EP.extensionList
    }
}
