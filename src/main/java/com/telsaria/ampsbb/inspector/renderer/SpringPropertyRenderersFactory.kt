/*
 * Plugs the Spring renderer provider into the JPA renderer factory: each createInstance call
 * returns a new SpringInspectorRendererProvider for the factory's project.
 */
package com.telsaria.ampsbb.inspector.renderer

import com.telsaria.ampintellij.ui.ptable.PTableCellRendererProvider
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.JpaPropertyRenderersFactory
import com.intellij.openapi.project.Project

class SpringPropertyRenderersFactory(project: Project) : JpaPropertyRenderersFactory(project) {

    override fun createInstance(): PTableCellRendererProvider {
        return SpringInspectorRendererProvider(project)
    }
}
