/*
 * Shows a dialog that asks how to forward a remote port locally: which local port, whether to use
 * HTTPS and whether to open it in a browser. Each choice is held in a GraphProperty that the UI
 * DSL panel binds to, and callers read the choices through the getters. The HTTPS box starts
 * checked only for remote ports 443 and 8443.
 */
package com.telsaria.ampintellij.kubernetes.runtime

import com.intellij.openapi.project.Project
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

class PortForwardDialog(
    private val remotePort: Int,
    openInBrowser: Boolean
) : DialogWrapper(null as Project?, false) {

    /**
     * The properties are declared above the init block, so they already exist when init() builds
     * the panel that binds to them.
     */
    private val graph = PropertyGraph()
    private val myLocalPortProp: GraphProperty<String> = graph.property("")
    private val myOpenInBrowserProp: GraphProperty<Boolean> = graph.property(openInBrowser)
    private val myUseHttpsProp: GraphProperty<Boolean> = graph.property(isRemotePortHttps())

    init {
        title = "Forward Port"
        init()
    }

    /**
     * Blank or non-numeric text gives null. For example, "8080" gives 8080, while "" or "80a"
     * gives null, and the empty field is labelled "Random".
     */
    fun getLocalPort(): Int? {
        return myLocalPortProp.get().toIntOrNull()
    }

    fun getOpenInBrowser(): Boolean {
        return myOpenInBrowserProp.get()
    }

    fun getUseHttps(): Boolean {
        return myUseHttpsProp.get()
    }

    override fun createCenterPanel(): DialogPanel {
        return panel {
            row("Local port:") {
                textField()
                    .applyToComponent {
                        emptyText.text = "Random"
                    }
                    .align(Align.FILL)
                    .bindText(myLocalPortProp)
            }
            row {
                checkBox("Use HTTPS")
                    .bindSelected(myUseHttpsProp)
            }
            row {
                checkBox("Open in Browser")
                    .bindSelected(myOpenInBrowserProp)
            }
        }
    }

    private fun isRemotePortHttps(): Boolean {
        return remotePort == 443 || remotePort == 8443
    }
}
