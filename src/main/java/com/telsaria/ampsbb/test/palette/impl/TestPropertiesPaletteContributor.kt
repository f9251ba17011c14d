/*
 * Builds the palette entries for test property files. The project's TestPropertiesManager lists
 * the property sources for the session file's module. Each source that has a file becomes an
 * import item, and a single new-file item goes first.
 */
package com.telsaria.ampsbb.test.palette.impl

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.test.palette.items.ImportPropertyFileItem
import com.telsaria.ampsbb.test.palette.items.NewPropertyFileItem
import com.telsaria.ampsbb.test.service.TestPropertiesManager
import com.intellij.openapi.components.service

class TestPropertiesPaletteContributor : PaletteContributor {

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        return true
    }

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        val project = session.psiFile.project
        // A file with no module yields an empty list, so not even the new-file item is offered.
        val module = session.psiFile.module ?: return listOf()
        val sources =
            project.service<TestPropertiesManager>().collectTestPropertySources(module)
        // Sources whose file is null are dropped: three sources with one null file give two import
        // items.
        val propertyFileItems = sources.mapNotNull {
            val file = it.file
            if (file == null) {
                null
            } else {
                ImportPropertyFileItem(file)
            }
        }
        // The new-file item always leads, so a resolved module gives at least one item even with
        // no sources.
        return listOf(NewPropertyFileItem()) + propertyFileItems
    }

    override fun contributorType(): PaletteContributorModelType {
        return PaletteContributorModelType.OTHER
    }

}
