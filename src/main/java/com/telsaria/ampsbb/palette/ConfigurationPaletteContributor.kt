/*
 * Builds palette items that import one configuration class into another. accepts and findItems
 * each look up the focused class from the session on their own, so no state is shared between the
 * calls. findItems searches configurations within a narrowed scope, drops the focused class, and
 * wraps each remaining result in an ImportConfigurationItem that targets the focused class.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.palette.bean.ImportConfigurationItem
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.psi.search.GlobalSearchScope

/**
 * Offers other configuration classes for import while a configuration class is focused.
 */
class ConfigurationPaletteContributor : PaletteContributor {

    companion object {
        /**
         * Every item this contributor produces is grouped under this one category label.
         */
        const val CONFIGURATIONS = "Configurations"
    }

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        val focusedPsiClass = EditorUtils.getFocusedPsiClass(session.psiFile, session.editor) ?: return false
        return BeanSearch.isConfiguration(focusedPsiClass)
    }

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // With no focused class there is no import target, so the palette gets no items.
        val focusedPsiClass = EditorUtils.getFocusedPsiClass(session.psiFile, session.editor) ?: return emptyList()
        val project = session.psiFile.project
        val additionalScope = GlobalSearchScope.projectScope(project)
        // The result is limited to classes visible from the focused class that are also in project
        // sources, so library configurations are excluded.
        val scope = focusedPsiClass.resolveScope.intersectWith(additionalScope)
        // Dropping the focused class keeps a configuration from being offered as an import of
        // itself.
        return BeanSearch.getInstance(project).queryConfigurations(scope)
                .filterNot { it == focusedPsiClass }
                .map { ImportConfigurationItem(configurationClass = it, targetClass = focusedPsiClass, category = CONFIGURATIONS) }
                .toList()
    }

    override fun contributorType(): PaletteContributorModelType = PaletteContributorModelType.OTHER
}
