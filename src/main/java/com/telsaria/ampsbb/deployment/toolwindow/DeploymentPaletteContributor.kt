/*
 * Contributes deployment palette items through the first registered DeploymentPaletteProvider that
 * reports the palette available for the session's file and editor. The chosen provider is stored
 * in the session, so accepts and findItems called on the same session share it. accepts also
 * requires the designer manager to allow the palette for that provider's designer key.
 */
package com.telsaria.ampsbb.deployment.toolwindow

import com.telsaria.ampdepl.toolwindow.DeploymentDesignerManager
import com.telsaria.ampdepl.toolwindow.palette.DeploymentPaletteProvider
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.intellij.openapi.util.Key

class DeploymentPaletteContributor : PaletteContributor {
    companion object {
        /**
         * The key name is built from this class's name, which keeps it apart from other session
         * entries.
         */
        private val RESOLVED_PROVIDER_KEY = Key.create<DeploymentPaletteProvider>(DeploymentPaletteContributor::class.java.name + "::resolvedProvider")
    }

    // The first matching provider is cached in the session
    private fun resolveProvider(session: PaletteModelResolveSession): DeploymentPaletteProvider? {
        // Only a found provider is stored. When none matches, nothing is cached and every call
        // scans the extension list again.
        session.get(RESOLVED_PROVIDER_KEY)?.let { return it }
        return DeploymentPaletteProvider.EP_NAME.extensionList
            .firstOrNull { (it.isPaletteAvailable(session.psiFile, session.editor)) }
            ?.also { session.put(RESOLVED_PROVIDER_KEY, it) }
    }

    /**
     * Yields false when no provider matches, and otherwise follows the manager's palette flag for
     * the provider's key.
     */
    override fun accepts(session: PaletteModelResolveSession): Boolean =
        resolveProvider(session)
            ?.let { DeploymentDesignerManager.getInstance().isPaletteAvailable(it.getDesignerKey()) }
            ?: false

    /**
     * Does not consult the designer manager. With no matching provider it returns an empty list.
     */
    override fun findItems(session: PaletteModelResolveSession): List<Item> = resolveProvider(session)
        ?.findItems(session.psiFile, session.editor)
        ?: emptyList()

    override fun contributorType(): PaletteContributorModelType = PaletteContributorModelType.OTHER
}
