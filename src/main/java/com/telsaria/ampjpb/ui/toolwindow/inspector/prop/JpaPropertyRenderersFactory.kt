/*
 * Lazily builds and caches one renderer provider per factory; subclasses change which provider is
 * built by overriding createInstance.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop

import com.telsaria.ampintellij.ui.ptable.PTableCellRendererProvider
import com.intellij.openapi.project.Project

open class JpaPropertyRenderersFactory(val project: Project) {
    private lateinit var instance: PTableCellRendererProvider

    fun getRenderersProvider(recreate: Boolean): PTableCellRendererProvider {
        // The first call always builds a provider, whatever recreate says; later calls return the
        // cached one unless recreate is true.
        if (!::instance.isInitialized || recreate) {
            instance = createInstance()
        }
        return instance
    }

    protected open fun createInstance(): PTableCellRendererProvider {
        return JpaPropertyRenderers(project)
    }
}
