/*
 * Palette contributor for Liquibase changelog files. It offers the JPA Liquibase items, sorted,
 * under the LIQUIBASE model type.
 */
package com.telsaria.ampsbb.palette.type

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaItemComponentsStore
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.LiquibaseConstant

class LiquibasePaletteType : PaletteContributor {
    override fun accepts(session: PaletteModelResolveSession): Boolean {
        return LiquibaseConstant.isLiquibaseChangeLog(session.psiFile)
    }


    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // sorted() builds a new list on each call, so callers never receive the stored list
        // itself.
        return JpaItemComponentsStore.JPA_LIQUIBASE_ITEMS.sorted()
    }

    override fun contributorType(): PaletteContributorModelType {
        return PaletteContributorModelType.LIQUIBASE
    }

}
