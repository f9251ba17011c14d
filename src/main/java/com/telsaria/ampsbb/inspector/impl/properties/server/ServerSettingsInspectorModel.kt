/*
 * Builds the inspector view of a module's server settings from one property source. It locates the
 * PSI element to jump to, lays out the port and SSL entries as table items, and supplies the title
 * and icon shown for the view. Each item reads and writes its key through this model's property
 * source.
 */
package com.telsaria.ampsbb.inspector.impl.properties.server

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.util.booleanProp
import com.telsaria.ampsbb.inspector.util.intProp
import com.telsaria.ampsbb.inspector.util.stringProp
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiElement

class ServerSettingsInspectorModel(
    val module: Module,
    propertySource: PropertySource
) : PropertySourceSpringInspectorModel(propertySource) {

    /**
     * Picks the first property whose key begins with "server.", so the result depends on the
     * source's key order; returns null when none match.
     */
    override fun getPsiElement(): PsiElement? = propertySource.properties.find { it.key.startsWith("server.") }?.psiElement

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> = buildPTableItems {
        val model = this@ServerSettingsInspectorModel
        // Port is an integer item showing 8080 as its default.
        intProp(model, "server.port", "Server Port", 8080, null)
        // The four SSL entries sit under one collapsible "SSL" heading; only "enabled" carries a
        // default (false).
        group("SSL") {
            booleanProp(model, "server.ssl.enabled", "Enabled", false)
            stringProp(model, "server.ssl.key-store", "Key Store")
            stringProp(model, "server.ssl.key-store-password", "Key Store Password")
            stringProp(model, "server.ssl.key-password", "Key Password")
        }
    }

    /**
     * The icon comes from the source file, so it is null when the source has no file.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation {
        return InspectorModel.InfoPresentation(
            SpringBundle.message("server.settings"),
            null,
            propertySource.file?.getIcon(0)
        )
    }
}
