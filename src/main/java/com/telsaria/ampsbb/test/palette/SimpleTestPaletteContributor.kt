/*
 * Offers only the mock item, and only for test classes. accepts checks two things in order: the
 * file must be in a test root, and the focused class must pass isTest. findItems then delegates to
 * MockTestsPaletteContributor.
 */
package com.telsaria.ampsbb.test.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.isInTestRoot
import com.telsaria.ampsbb.test.help.isTest
import com.intellij.openapi.editor.Editor

class SimpleTestPaletteContributor : PaletteContributor {

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        if (!session.psiFile.isInTestRoot()) {
            return false
        }

        // If no class is focused, the palette is rejected rather than offered for a bare file.
        val psiClass = EditorUtils.getFocusedPsiClass(session.psiFile, session.editor as Editor) ?: return false
        return psiClass.isTest()
    }

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // Because the list holds one contributor, the result is exactly that contributor's items.
        return listOf<PaletteContributor>(
                MockTestsPaletteContributor()
        ).flatMap { it.findItems(session) }
    }

    override fun contributorType() = PaletteContributorModelType.TEST
}
