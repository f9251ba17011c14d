/*
 * Palette contributor for SQL files recognized by FlywayHelper. It offers the shared SQL items
 * under the FLYWAY model type.
 */
package com.telsaria.ampsbb.palette.type

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaItemComponentsStore
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession

class FlywayPaletteType : PaletteContributor {
    override fun accepts(session: PaletteModelResolveSession): Boolean {
        return FlywayHelper.isSqlFile(session.psiFile)
    }


    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // The shared list is returned as is, unsorted and identical for every session, unlike the
        // Liquibase contributor, which sorts its items.
        return JpaItemComponentsStore.SQL_ITEMS
    }

    override fun contributorType(): PaletteContributorModelType {
        return PaletteContributorModelType.FLYWAY
    }

}
