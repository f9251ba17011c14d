/*
 * Builds the palette for controller classes by adding request-handling and extension-supplied
 * contributors to the inherited Spring component contributors. The palette is offered only when
 * one of the controller-specific contributors accepts the session. Items then come from every
 * contributor in the combined list that accepts.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.intellij.openapi.extensions.ExtensionPointName

class ControllerPaletteContributor : SpringComponentPaletteContributor() {

    /**
     * Declared before the contributors override, so it is already initialized when that property
     * is built from it.
     */
    private val controllerContributors: List<PaletteContributor> = baseContributors() + extensionContributors()
    override val contributors: List<PaletteContributor> = super.contributors + controllerContributors

    private fun baseContributors() = listOf(RequestHandlingPaletteContributor())

    /**
     * Extensions are read once, when this contributor is constructed.
     */
    private fun extensionContributors() = Extension.EP.extensions.flatMap { it.getContributors() }

    override fun accepts(session: PaletteModelResolveSession): Boolean = controllerContributors.any {
        it.accepts(session)
    }

    interface Extension {

        fun getContributors(): List<PaletteContributor>

        companion object {
            val EP: ExtensionPointName<Extension> =
                    ExtensionPointName.create("com.telsaria.ampsbb.controllerPaletteContributorExtension")
        }
    }

    override fun contributorType(): PaletteContributorModelType = PaletteContributorModelType.CONTROLLER

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // For example, if only the request-handling contributor and one inherited contributor
        // accept, items from just those two are concatenated in list order.
        return contributors.filter { it.accepts(session) }.flatMap { it.findItems(session) }
    }
}
