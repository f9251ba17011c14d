/*
 * Supplies a single Mockito mock item to every session, because accepts never rejects one. The
 * other test contributors in this package also call findItems here to add that same item to their
 * lists.
 */
package com.telsaria.ampsbb.test.palette

import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.intellij.openapi.editor.Editor

class MockTestsPaletteContributor : PaletteContributor {

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        return true
    }

    override fun findItems(session: PaletteModelResolveSession): List<MockItem> {
        // The unchecked cast throws ClassCastException if session.editor is not an Editor.
        return listOf(MockItem(session.editor as Editor, TestGenerationBundle.message("spring.unit.test.palette.mockito.caption")))
    }

    override fun contributorType() = PaletteContributorModelType.TEST
}
