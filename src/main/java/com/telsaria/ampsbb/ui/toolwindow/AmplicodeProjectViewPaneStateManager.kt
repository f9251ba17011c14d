/*
 * Saves and restores one project view pane's state as an XML tree. getState writes a projectView
 * element holding an optional navigator element with the pane's id and sub-id, plus a panes
 * element with the pane's own serialized state. loadState reads the panes element back and passes
 * the matching pane entry to the pane, or keeps it in nonAppliedState when no pane exists yet.
 */
package com.telsaria.ampsbb.ui.toolwindow

import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.openapi.util.JDOMUtil
import com.intellij.openapi.util.WriteExternalException
import com.intellij.openapi.util.text.StringUtil
import org.jdom.Element

internal abstract class AmplicodeProjectViewPaneStateManager {
    /**
     * Holds the last matching pane entry read while projectViewPane was null; in this class it is
     * only set, so applying it later is up to callers.
     */
    var nonAppliedState: Element? = null

    protected abstract val projectViewPane: AbstractProjectViewPane?

    fun getState(): Element {
        val parentNode = Element("projectView")
        val navigatorElement = Element(ELEMENT_NAVIGATOR)
        val currentPane = projectViewPane
        if (currentPane != null) {
            val subId = currentPane.subId
            navigatorElement.setAttribute(ATTRIBUTE_CURRENT_VIEW, currentPane.id)
            if (subId != null) {
                navigatorElement.setAttribute(ATTRIBUTE_CURRENT_SUBVIEW, subId)
            }
        }
        // The navigator element has no attributes when there is no pane, and is then left out.
        if (!JDOMUtil.isEmpty(navigatorElement)) {
            parentNode.addContent(navigatorElement)
        }
        val panesElement = Element(ELEMENT_PANES)
        writePaneState(panesElement)
        parentNode.addContent(panesElement)
        return parentNode
    }

    private fun writePaneState(panesElement: Element) {
        val pane = projectViewPane
        if (pane != null) {
            val paneElement = Element(ELEMENT_PANE)
            paneElement.setAttribute(ATTRIBUTE_ID, pane.id)
            try {
                pane.writeExternal(paneElement)
            } catch (e: WriteExternalException) {
            }
            panesElement.addContent(paneElement)
        }
    }

    fun loadState(parentNode: Element) {

        // The tag names read here are the same strings getState writes, "panes" and "pane", so its
        // output loads back.
        val panesElement = parentNode.getChild(PANES_ELEMENT)
        if (panesElement != null) {
            readPaneState(panesElement)
        }
    }

    @Synchronized
    private fun readPaneState(panesElement: Element) {
        val paneElements = panesElement.getChildren(PANE_ELEMENT)
        val pane = projectViewPane
        for (paneElement in paneElements) {
            val paneId = paneElement.getAttributeValue(ATTRIBUTE_ID)
            // Only entries with id amplicodeProjectView are used; if several match, each is
            // applied in turn, and the last one is what stays in nonAppliedState.
            if (StringUtil.isEmptyOrSpaces(paneId) || paneId != "amplicodeProjectView") {
                continue
            }
            // Keep the state until the pane exists
            if (pane == null) {
                nonAppliedState = paneElement
            } else {
                pane.readExternal(paneElement)
            }
        }
    }


    companion object {
        private const val PANES_ELEMENT = "panes"
        private const val PANE_ELEMENT = "pane"

        private const val ATTRIBUTE_ID = "id"
        private const val ATTRIBUTE_CURRENT_VIEW = "currentView"
        private const val ATTRIBUTE_CURRENT_SUBVIEW = "currentSubView"

        private const val ELEMENT_PANE = "pane"
        private const val ELEMENT_PANES = "panes"
        private const val ELEMENT_NAVIGATOR = "navigator"
    }
}
