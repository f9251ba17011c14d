/*
 * Tree section for one MongoDataSource. Its child shows the spring.data.mongodb properties of the
 * backing file. Its label is the datasource name with a MongoDB icon, plus the module name when
 * the view settings ask for it. Navigating it opens the MongoDB configuration dialog instead of
 * jumping into an editor.
 */
package com.telsaria.ampsbb.structure.configuration.mongo

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampsbb.mongo.MongoConfigurationDialog
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.asSpringBuddySettings
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.pom.NavigatableWithText

class MongoDatasourceSection(
    dataSource: MongoDataSource,
    settings: ViewSettings,
    val nodeScope: NodeScope
) : HSection<MongoDataSource>(dataSource.module.project, dataSource, settings), NavigatableWithText {

    /**
     * The list has at most one child; it is empty when the datasource has no property source or
     * that source has no file.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return buildList {

            val propertySource = value.propertySource?.file
            if (propertySource != null) {
                this += ConfigurationPropertiesNode(
                    project,
                    propertySource,
                    value.propertiesPrefix,
                    settings
                )
            }
        }
    }

    override fun update(presentation: PresentationData) {
        presentation.presentableText = value.name
        presentation.icon = JpaIcons.MongoDb.MongoDb

        // The module location is shown only when the settings convert to these settings and the
        // flag is true; a null result leaves it unset.
        if (settings.asSpringBuddySettings()?.showElementModule() == true) {
            presentation.locationString = value.module.name
        }
    }

    override fun getNavigateActionText(focusEditor: Boolean): String = SpringBundle.message("spring.datasource.jump-to-source")

    override fun canNavigate(): Boolean = true
    override fun canNavigateToSource(): Boolean = true
    /**
     * This always opens the configuration dialog for this datasource rather than opening the
     * source file.
     */
    override fun navigate(requestFocus: Boolean) {
        // It returns without any dialog whenever JpaSectionUtils.needToShowDialog reports true for
        // the project.
        if (JpaSectionUtils.needToShowDialog(project)) {
            return
        }

        val module = value.module
        val mongoConfigurationDialog = MongoConfigurationDialog(
            project,
            module,
            SpringBundle.message("spring.mongodb.datasource"),
            value
        )
        mongoConfigurationDialog.showAndConfigure()
    }
}
