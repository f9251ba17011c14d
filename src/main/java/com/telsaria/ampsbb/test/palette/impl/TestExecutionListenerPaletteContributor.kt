/*
 * Offers test-execution-listener items for every palette session: one for creating a new listener
 * and one for an existing listener. New instances are returned on each findItems call. The
 * contributor belongs to the OTHER group and keeps the default PSI-change refresh behaviour.
 */
package com.telsaria.ampsbb.test.palette.impl

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.test.palette.items.NewTestExecutionListenerItem
import com.telsaria.ampsbb.test.palette.items.TestExecutionListenerItem
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class TestExecutionListenerPaletteContributor : PaletteContributor {

    /**
     * No context check is made, so these items appear in every session.
     */
    override fun accepts(session: PaletteModelResolveSession) = true

    /**
     * The creation item is listed before the TestExecutionListenerItem.
     */
    override fun findItems(session: PaletteModelResolveSession): List<Item> = listOf(NewTestExecutionListenerItem(), TestExecutionListenerItem())

    override fun contributorType(): PaletteContributorModelType = PaletteContributorModelType.OTHER

    override fun updateOnPsiChange(psiFile: PsiFile, editor: Editor): Boolean = super.updateOnPsiChange(psiFile, editor)

}
