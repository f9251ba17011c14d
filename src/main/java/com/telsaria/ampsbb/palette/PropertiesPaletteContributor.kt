/*
 * Supplies palette items for Spring configuration property files. The palette first calls accepts,
 * which checks the file extension, then an explicit configuration-file mark, then the property
 * sources of production modules. findItems then builds one list in fixed category order:
 * application settings, persistence, DB migration, security, items from
 * SpringBuddyPropertiesPaletteItemsProvider, and finally items from SpringStarter extensions.
 * Persistence items depend on the module's data sources. The other built-in categories come from
 * lists in the companion, shared by every call.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.configuration.SpringStarter
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.telsaria.ampsbb.palette.dbmigration.FlywayMigrationItem
import com.telsaria.ampsbb.palette.dbmigration.LiquibaseMigrationItem
import com.telsaria.ampsbb.palette.dbmigration.SqlMigrationItem
import com.telsaria.ampsbb.palette.persistence.AdditionalDataSourceItem
import com.telsaria.ampsbb.palette.persistence.DefaultDataSourceItem
import com.telsaria.ampsbb.palette.persistence.JpaSettingsItem
import com.telsaria.ampsbb.palette.security.DefaultUserItem
import com.telsaria.ampsbb.palette.security.JwtAuthenticationItem
import com.telsaria.ampsbb.palette.security.OauthAuthorizationServerClientItem
import com.telsaria.ampsbb.palette.security.OidcAuthenticationItem
import com.telsaria.ampsbb.palette.server.ServerSettingsItem
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class PropertiesPaletteContributor : PaletteContributor {

    /**
     * Cheap checks run first, so the module scan below runs only for files that pass the extension
     * test and are not explicitly marked.
     */
    override fun accepts(session: PaletteModelResolveSession): Boolean {
        val psiFile = session.psiFile
        val project = psiFile.project
        val fileName = psiFile.name
        // Only these three suffixes pass; a file named application.json or
        // application.properties.bak is rejected here.
        if (!fileName.endsWith(".properties")
            && !fileName.endsWith(".yaml")
            && !fileName.endsWith(".yml")
        ) {
            return false
        }

        if (SpringUtil.isMarkedAsConfigurationPropertyFile(psiFile)) {
            return true
        }

        // check whether the file is a property source of any production module
        val propertyFiles = ModuleProvider.getInstance(project)
            .getProductionModules()
            .asSequence()
            .flatMap { PropertiesManager.getInstance(project).loadPropertySources(it, true) }
            .mapNotNull { it.file }

        return psiFile in propertyFiles
    }

    /**
     * Categories keep the order in which they are concatenated here; no sorting is applied.
     */
    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        return APPLICATION_SETTINGS_CATEGORY_ITEMS
            .plus(getPersistenceItems(session.psiFile))
            .plus(DB_MIGRATION_CATEGORY_ITEMS)
            .plus(SECURITY_CATEGORY_ITEMS)
            .plus(SpringBuddyPropertiesPaletteItemsProvider.getItems())
            .plus(getStarterItems(session.psiFile.project, session))
    }

    override fun contributorType(): PaletteContributorModelType {
        return PaletteContributorModelType.PROPERTIES
    }

    /**
     * With no module the result is empty, so the Persistence category gets no items at all. For a
     * module with no data sources this returns DefaultDataSourceItem, AdditionalDataSourceItem and
     * JpaSettingsItem. For a module whose only data source lacks the default prefix, it returns
     * just the last two.
     */
    private fun getPersistenceItems(psiFile: PsiFile): List<Item> {
        val items = mutableListOf<Item>()

        val module = psiFile.module()
        if (module != null) {
            val manager = SpringDataSourceManager.getInstance(psiFile.project)
            val isEmptyDataSources = manager.isEmptyDataSources(module)
            // The default data source item is offered if a default-prefixed data source already
            // exists, or if none exist at all.
            val isShouldAddDefaultDs = manager.isExistDsWithDefaultPrefix(module) || isEmptyDataSources

            if (isShouldAddDefaultDs) {
                items.add(DefaultDataSourceItem())
            }

            items.addAll(PERSISTENCE_CATEGORY_ITEMS)
        }

        return items
    }

    /**
     * Each registered starter extension may add any number of items, flattened into one list in
     * extension order.
     */
    private fun getStarterItems(project: Project, session: PaletteModelResolveSession): List<Item> =
        SpringStarter.EP_NAME.getExtensions(project)
            .flatMap { it.getPropertiesPaletteItems(session) }

    override fun updateOnPsiChange(psiFile: PsiFile, editor: Editor): Boolean {
        return super.updateOnPsiChange(psiFile, editor)
    }

    /**
     * These item objects are built once, when the companion is initialized, and the same instances
     * are returned by every findItems call.
     */
    companion object {
        private val APPLICATION_SETTINGS_CATEGORY_ITEMS =
            listOf(
                ServerSettingsItem()
            )

        private val PERSISTENCE_CATEGORY_ITEMS =
            listOf(
                AdditionalDataSourceItem(),
                JpaSettingsItem()
            )

        private val DB_MIGRATION_CATEGORY_ITEMS =
            listOf(
                SqlMigrationItem(),
                FlywayMigrationItem(),
                LiquibaseMigrationItem()
            )

        private val SECURITY_CATEGORY_ITEMS =
            listOf(
                OidcAuthenticationItem(),
                JwtAuthenticationItem(),
                OauthAuthorizationServerClientItem(),
                DefaultUserItem()
            )

        const val APPLICATION_SETTINGS_CATEGORY = "Application Settings"
        const val PERSISTENCE_CATEGORY = "Persistence"
        const val DB_MIGRATION_CATEGORY = "DB Migration"
        const val SECURITY_CATEGORY = "Security"
        const val LOGGING_CATEGORY = "Logging"
    }
}
