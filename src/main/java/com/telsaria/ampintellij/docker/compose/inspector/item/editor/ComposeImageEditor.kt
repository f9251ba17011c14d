/*
 * Provides the combo-box cell editor for a Docker image property, listing image names from each
 * image repository under a header carrying that repository's title. setProperty clears the list,
 * loads the images, selects the property's current value and adds a popup listener that finishes
 * editing with the held value. The activating flag keeps the list rebuild from overwriting that
 * value.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.editor

import com.telsaria.ampintellij.docker.compose.inspector.item.DockerImageItem
import com.telsaria.ampintellij.docker.images.ImageRepository
import com.telsaria.ampintellij.ui.ptable.BaseComponentEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.GroupedComboBoxRenderer
import com.intellij.ui.PopupMenuListenerAdapter
import javax.swing.event.PopupMenuEvent
import java.util.LinkedHashMap
import kotlinx.coroutines.runBlocking

class ComposeImageEditor(project: Project) : BaseComponentEditor<InspectorModelItem<*, *>>() {
    private val myComboBox = ComboBox<String>()
    private val separators = LinkedHashMap<String, ListSeparator>()
    private var myValue: String? = null
    /**
     * True only while setProperty rebuilds the list, so that the action events fired by removing,
     * adding and selecting items are ignored.
     */
    private var activating = false

    init {
        myComboBox.border = null
        myComboBox.addActionListener {
            selectionChanged()
        }
        myComboBox.renderer = DockerImageComboBoxRenderer(this)
        // Returning -1 means typed keys never jump to an item, which leaves typing to the speed
        // search installed next.
        myComboBox.setKeySelectionManager { _, _ -> -1 }
        ComboboxSpeedSearch.installOn(myComboBox)
    }

    private fun selectionChanged() {
        if (activating) return
        myValue = myComboBox.selectedItem as String
    }

    override fun getComponent(): ComboBox<String> {
        return myComboBox
    }

    override fun getValue(): String? {
        return myValue
    }

    override fun setProperty(propertyItem: InspectorModelItem<*, *>) {
        this.activating = true
        super.setProperty(propertyItem)
        separators.clear()
        myComboBox.removeAllItems()
        // Must follow super.setProperty, which supplies myPropertyItem.
        myValue = myPropertyItem?.value?.toString()

        if (propertyItem is DockerImageItem) {
            loadImages(propertyItem.imageProviders)
        }

        myComboBox.addPopupMenuListener(object : PopupMenuListenerAdapter() {
            override fun popupMenuWillBecomeInvisible(e: PopupMenuEvent) {
                stopEditing(myValue)
            }
        })
        myComboBox.selectedItem = myValue
        this.activating = false
    }

    private fun loadImages(repositories: List<ImageRepository>) {
        // Loads every repository while blocking the caller, keeping repository order; a repository
        // with no images gets neither items nor a header.
        runBlocking { repositories.map { it.title to it.loadImages(false) } }.forEach { (title, images) ->
            if (images.isNotEmpty()) {
                // The group title is shown above the first image of each provider
                separators[images.first()] = ListSeparator(title)
                images.forEach { myComboBox.addItem(it) }
            }
        }
    }

    private class DockerImageComboBoxRenderer(val editor: ComposeImageEditor) :
        GroupedComboBoxRenderer<String>(editor.myComboBox) {
        override fun getText(item: String): String {
            return item
        }

        /**
         * Gives a header only for the image that starts a group, and null for every other item.
         */
        override fun separatorFor(value: String): ListSeparator? {
            return editor.separators[value]
        }
    }
}
