/*
 * Shows the spring.cloud.config.server.jdbc.sql property as a string row in the inspector table,
 * under a generic query caption. The value is read straight from the property source on each
 * request. The cell editor's link navigates to where the property is declared.
 */
package com.telsaria.ampsbb.cloud.server.providers.jdbc.items

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.ui.ptable.PTableCellEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaObjectPropertyEditor
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.SdObjectModelItem
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.inspector.editor.EditorOwner
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.components.labels.LinkListener

class SqlQueryQueryItem(model: PropertySourceSpringInspectorModel, defaultValue: String) : StringPropertyPTableItem(
        model,
        "spring.cloud.config.server.jdbc.sql",
        SpringCloudBundle.message("spring.cloud.config.server.jdbc.sql"),
        false,
        SpringCloudBundle.message("spring.cloud.config.server.jdbc.sql.tooltip"),
        defaultValue),
        SdObjectModelItem, EditorOwner {

    override fun getName(): String {
        return EntityResourceBundle.message("query")
    }

    /**
     * The cast holds because the constructor only accepts a PropertySourceSpringInspectorModel.
     * The value is looked up by key each time rather than cached.
     */
    override fun doGetValue(): String? {
        return (model as PropertySourceSpringInspectorModel).getStringPropertyValue(propertyKey)
    }

    override fun getEditBtnCaption(): String {
        return "navigate"
    }

    /**
     * Called from the editor link below, and it always returns null.
     */
    override fun actionPerformed(): Any? {
        navigateToQueryValue()
        return null
    }

    private fun navigateToQueryValue() {
        val property: SpringProperty? = (model as PropertySourceSpringInspectorModel).propertySource.findProperty(propertyKey)
        // If the key is absent from the source, the safe call skips navigation silently.
        property?.navigate(true)
    }

    override fun getEditor(project: Project): PTableCellEditor {
        // Each call creates a new editor, rewires its link and attaches this row to it.
        return object : JpaObjectPropertyEditor() {
            init {
                // Replaces the link action. An item implementing SdObjectModelItem, as this row
                // does, runs actionPerformed and returns. Any other item gets an error
                // notification, and the !! throws if that item has no project.
                editLink.setListener(LinkListener<JpaObjectPropertyEditor> { aSource: LinkLabel<*>?, aLinkData: JpaObjectPropertyEditor? ->
                    if (myPropertyItem is SdObjectModelItem) {
                        (myPropertyItem as SdObjectModelItem).actionPerformed()
                        return@LinkListener
                    }
                    val itemProject = (myPropertyItem as InspectorModelItem).project
                    HNotificationManager.getInstance(itemProject!!).showNotification("Incorrect property type for object editor!", NotificationType.ERROR)
                }, this)
                setProperty(this@SqlQueryQueryItem)
            }
        }
    }
}
