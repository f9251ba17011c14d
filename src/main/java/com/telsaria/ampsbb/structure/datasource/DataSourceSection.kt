/*
 * Shows one Spring data source as a navigable node in the structure tree. update builds the label,
 * icon, test-root highlight and location hint from the SpringDataSource. getChildrenImpl exposes
 * its property file and bean method as child nodes. navigate opens the data source editor through
 * EditDataSourceHandler, unless JpaSectionUtils.needToShowDialog returns true.
 */
package com.telsaria.ampsbb.structure.datasource

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampjpb.model.dbprop.UnknownDbProperties
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.isInTestRoot
import com.telsaria.ampsbb.jpa.datasource.EditDataSourceHandler
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.asSpringBuddySettings
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.configuration.ConfiguredBeanNode
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.pom.NavigatableWithText
import com.intellij.ui.FileColorManager
import javax.swing.Icon

class DataSourceSection(
    val dataSource: SpringDataSource,
    settings: ViewSettings
) : HSection<SpringDataSource>(
    dataSource.module.project,
    dataSource,
    settings
), NavigatableWithText {
    override fun update(presentation: PresentationData) {
        presentation.setPresentableText(value.id)
        presentation.icon = defaultIcon

        // A data source whose property file sits in a test root gets the "Green" file color as its
        // background, so it stands out from main sources; with no property file, or one outside a
        // test root, the background is left unset.
        dataSource.propertySource?.file
            ?.takeIf { it.isInTestRoot() }
            ?.let {
                val green = FileColorManager.getInstance(project).getColor("Green")
                presentation.background = green
            }

        when {
            // The branches are tried in order, so the module name wins over every other hint. A
            // default data source shows "[default]", and one named "dataSource" shows its profile,
            // e.g. "[dev]", only when profileName is non-null; otherwise no location string is
            // set.
            settings.asSpringBuddySettings()?.showElementModule() == true -> presentation.locationString = dataSource.module.name
            dataSource.isDefault -> presentation.locationString = "[default]"
            dataSource.name == "dataSource" -> dataSource.profileName?.let { profile ->
                presentation.locationString = "[$profile]"
            }
            else -> {}
        }
    }

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = collectPropertyAndBeanNodes()

    /**
     * The properties node always comes before the bean node. Either one is left out when the data
     * source has no property file or no bean method, so the list can be empty.
     */
    private fun collectPropertyAndBeanNodes(): List<AbstractTreeNode<*>> = buildList {
        dataSource.propertySource?.file?.let { file ->
            add(ConfigurationPropertiesNode(project, file, dataSource.propertiesPrefix, settings))
        }

        dataSource.beanMethod?.let { add(ConfiguredBeanNode(dataSource.project, it, settings)) }
    }

    /**
     * Unknown database properties map straight to the generic database icon; otherwise the icon is
     * looked up by database type, with the same generic icon as the fallback when the lookup
     * returns null.
     */
    private val defaultIcon: Icon
        get() {
            val dbProperties = dataSource.dbProperties
            if (dbProperties is UnknownDbProperties) {
                return SpringIcons.ideaDatabaseIcon
            }

            val type = value?.dbProperties?.type
            return JpbUiUtil.getDbTypeIcon(type) ?: SpringIcons.ideaDatabaseIcon
        }

    override fun canNavigate(): Boolean = true

    /**
     * For the default data source the text offers to override it rather than to jump to its
     * source.
     */
    override fun getNavigateActionText(focusEditor: Boolean): String =
        if (dataSource.isDefault) SpringBundle.message("spring.datasource.default-datasource.override")
        else SpringBundle.message("spring.datasource.jump-to-source")

    override fun navigate(requestFocus: Boolean) {
        // When needToShowDialog returns true, navigation ends here and the edit handler is not
        // run.
        if (JpaSectionUtils.needToShowDialog(project)) {
            return
        }
        val value = value
        EditDataSourceHandler(value).run()
    }

    override fun canNavigateToSource(): Boolean = true
}
