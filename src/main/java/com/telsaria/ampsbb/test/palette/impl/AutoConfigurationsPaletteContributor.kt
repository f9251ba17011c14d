/*
 * Contributes a single auto-configuration item to the palette. It accepts every session and
 * returns a new ApplyAutoConfigurationItem on each findItems call. It is grouped under the OTHER
 * contributor type, and its refresh decision on PSI changes is left to the PaletteContributor
 * default.
 */
package com.telsaria.ampsbb.test.palette.impl

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.test.palette.items.ApplyAutoConfigurationItem
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class AutoConfigurationsPaletteContributor : PaletteContributor {

    override fun accepts(session: PaletteModelResolveSession) = true

    override fun findItems(session: PaletteModelResolveSession): List<Item> = listOf(ApplyAutoConfigurationItem())

    override fun contributorType(): PaletteContributorModelType = PaletteContributorModelType.OTHER

    /**
     * This delegates to the interface default, so the refresh behaviour is whatever
     * PaletteContributor defines.
     */
    override fun updateOnPsiChange(psiFile: PsiFile, editor: Editor): Boolean = super.updateOnPsiChange(psiFile, editor)

}
