/*
 * Holds the plugin's main tool window and, when one is registered, the separate structure tool
 * window. It finds their tabs by the type of panel they hold. Each lookup returns the first
 * matching tab paired with its panel, or null when none is present.
 */
package com.telsaria.ampjpb.ui.toolwindow

import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.Content

class JpaToolWindowWrapper(val toolWindow: ToolWindow, val structureToolWindow: ToolWindow?) {
    /**
     * Looks only in the main tool window, where the structure panel sits in the unified layout.
     */
    val structureContentUnified: Pair<Content, StructurePanel>?
        get() = this.toolWindow.contentManager.contents.asSequence().mapNotNull {
            (it.component as? StructurePanel)?.let { component ->
                Pair(it, component)
            }
        }.firstOrNull()

    /**
     * Checks the main window first and falls back to the separate structure window, so it finds
     * the panel in either layout.
     */
    val structureContentAnywhere: Pair<Content, StructurePanel>?
        get() {
            var pair = this.toolWindow.contentManager.contents.asSequence().mapNotNull {
                (it.component as? StructurePanel)?.let { component ->
                    Pair(it, component)
                }
            }.firstOrNull()

            if (pair == null) {
                pair = this.structureToolWindow?.contentManager?.contents?.asSequence()?.mapNotNull {
                    (it.component as? StructurePanel)?.let { component ->
                        Pair(it, component)
                    }
                }?.firstOrNull()
            }

            return pair
        }

    val designerContent: Pair<Content, JpaDesignerPanel>?
        get() = this.toolWindow.contentManager.contents.asSequence().mapNotNull {
            (it.component as? JpaDesignerPanel)?.let { component ->
                Pair(it, component)
            }
        }.firstOrNull()

    /**
     * Uses contentManagerIfCreated, so asking does not create the content manager; a window whose
     * manager does not exist yet reports false.
     */
    val hasDesignerContent: Boolean
        get() = this.toolWindow.contentManagerIfCreated?.contents?.any { it.component is JpaDesignerPanel } ?: false

    val designerPanel: JpaDesignerPanel?
        get() = this.designerContent?.second
}
