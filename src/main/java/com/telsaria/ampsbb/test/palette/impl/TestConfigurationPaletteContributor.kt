/*
 * Offers two test-configuration items in the palette for every session: a new-configuration item,
 * then an import item. Fresh instances are created on each findItems call. The contributor is
 * grouped as OTHER and keeps the default behaviour for PSI-change updates.
 */
package com.telsaria.ampsbb.test.palette.impl

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.test.palette.items.ImportTestConfigurationItem
import com.telsaria.ampsbb.test.palette.items.NewTestConfigurationItem
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

/**
 * Palette contributor which provides items for working with test configurations
 */
class TestConfigurationPaletteContributor : PaletteContributor {

    /**
     * No session is rejected, so these items are listed in every palette context.
     */
    override fun accepts(session: PaletteModelResolveSession) = true

    /**
     * The order of the list sets the order in the palette: the new item comes before the import
     * item.
     */
    override fun findItems(session: PaletteModelResolveSession): List<Item> = listOf(NewTestConfigurationItem(), ImportTestConfigurationItem())

    override fun contributorType(): PaletteContributorModelType = PaletteContributorModelType.OTHER

    /**
     * This delegates to the interface default, so refresh after PSI edits follows
     * PaletteContributor's behaviour.
     */
    override fun updateOnPsiChange(psiFile: PsiFile, editor: Editor): Boolean = super.updateOnPsiChange(psiFile, editor)

}
