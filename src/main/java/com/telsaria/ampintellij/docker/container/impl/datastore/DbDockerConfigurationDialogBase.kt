/*
 * Provides the shared layout and model-writing steps for database service dialogs, and leaves the
 * image-specific fields to subclasses. The header holds a combo box of the project's data sources,
 * filtered to the container's types. Picking one calls dataSourceChange, so a subclass can copy
 * its settings into the form. setDataSource selects an entry from code and needs the header built
 * first, because only dataSourceSection assigns the combo box. On update, a named volume for the
 * data path is added when persistence is on, and then updateContainerModel writes the remaining
 * settings.
 */
package com.telsaria.ampintellij.docker.container.impl.datastore

import com.telsaria.ampdepl.DataSource
import com.telsaria.ampdepl.DataSourceCellRenderer
import com.telsaria.ampdepl.DataSourceProvider
import com.telsaria.ampintellij.docker.compose.model.service.ComposeServiceModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeModel
import com.telsaria.ampintellij.docker.compose.model.service.ServiceVolumeType
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.DockerServiceConfigurationDialog
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import javax.swing.DefaultComboBoxModel

abstract class DbDockerConfigurationDialogBase<D : DataSourceAwareDockerImageSupport<D>>(
        protected val container: D,
        composeFile: ComposeFile
) : DockerServiceConfigurationDialog<D>(container, composeFile) {

    protected open val initDbPath = "/docker-entrypoint-initdb.d"
    /**
     * Starts as true, so a data volume is added unless the property is set to false.
     */
    protected val persistDataProp = graph.property<Boolean>(true)

    protected abstract val dataPath: String
    protected abstract val image: String
    protected abstract val defaultServiceName: String
    protected abstract val schema: String
    protected abstract val defaultUser: String

    /**
     * Assigned only in dataSourceSection. Reading it before that section is built throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dsComboBox: Cell<ComboBox<DataSource?>>

    override fun createHeaderFields(panel: Panel) {
        dataSourceSection(panel)
    }

    override fun createCenterFields(panel: Panel) {
        databaseSettingsSection(panel)
    }

    protected open fun dataSourceSection(layoutBuilder: Panel) {
        // the empty entry comes first in the combo box
        val allDataSources = (listOf<DataSource?>(null) + DataSourceProvider.getDataSources(project) {
            it.properties.dbType in container.dataSourceTypes
        }).toTypedArray()

        layoutBuilder.apply {
            row(DockerBundle.title("docker.container.datasource")) {
                dsComboBox = comboBox(DefaultComboBoxModel(allDataSources), DataSourceCellRenderer(container.info.icon!!))
                        .align(AlignX.FILL)
                        .onChanged {
                            // The leading null entry has no data source to apply.
                            (it.item as? DataSource)?.let { ds -> dataSourceChange(ds) }
                        }
            }
        }
    }

    fun setDataSource(dataSource: DataSource) {
        dsComboBox.applyToComponent {
            selectedItem = dataSource
        }
    }

    protected abstract fun databaseSettingsSection(layoutBuilder: Panel)

    protected abstract fun dataSourceChange(dataSource: DataSource)

    override fun updateModel(name: String, model: ComposeServiceModel.Mutable) {
        if (persistDataProp.get()) {
            // For a service named db, this adds the named volume db_data mounted at dataPath.
            model.volumes.add(ServiceVolumeModel.Mutable(
                    ServiceVolumeType.VOLUME,
                    "${name}_data",
                    dataPath
            ))
        }
        // The returned model is discarded here, so only changes made to the passed model take
        // effect.
        updateContainerModel(model)
    }

    protected abstract fun updateContainerModel(containerModel: ComposeServiceModel.Mutable): ComposeServiceModel
}
