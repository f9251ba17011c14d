/*
 * Combines several palette contributors into one SPRING_COMPONENT contributor: six built-in ones
 * followed by any supplied through the nested Extension point. A session is accepted when at least
 * one member accepts it. Items are the concatenation of findItems from the accepting members only,
 * in list order.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.palette.bean.autowire.AutowirePaletteContributor
import com.intellij.openapi.extensions.ExtensionPointName

open class SpringComponentPaletteContributor : BaseSpringPaletteContributor() {

    /**
     * This is evaluated once when the instance is constructed, so the extension list is read at
     * that point only. Subclasses can override it to replace the members.
     */
    protected open val contributors = baseContributors() + extensionContributors()

    private fun baseContributors(): List<PaletteContributor> {
        return listOf(
            LifeCyclePaletteContributor(),
            AutowirePaletteContributor(),
            ListenersPaletteContributor(),
            FilterChainPaletteContributor(),
            SecurityPaletteContributor(),
            ConfigurationPaletteContributor()
        )
    }

    private fun extensionContributors(): List<PaletteContributor> {
        val extension: List<Extension> = Extension.EP.extensions.toList()
        // One extension may contribute several contributors. All of them are appended after the
        // built-in ones.
        return extension.flatMap { it.getContributors() }
    }

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        return contributors.any { it.accepts(session) }
    }

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // accepts is asked again for each member here, so a member's answer should match the one
        // it gave in accepts above.
        return contributors
            .filter { it.accepts(session) }
            .flatMap { it.findItems(session) }
            .toList()
    }

    override fun contributorType(): PaletteContributorModelType {
        return PaletteContributorModelType.SPRING_COMPONENT
    }

    /**
     * Lets other plugins add members to this combined contributor.
     */
    interface Extension {
        fun getContributors(): List<PaletteContributor>

        companion object {
            val EP = ExtensionPointName.create<Extension>(
                "com.telsaria.ampsbb.springComponentPaletteContributorExtension"
            )
        }
    }
}
