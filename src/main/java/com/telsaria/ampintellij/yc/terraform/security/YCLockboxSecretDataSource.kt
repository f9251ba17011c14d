/*
 * Builds the form and the view model that produce a Yandex Cloud lockbox secret data source. The
 * view model holds one mode property and three input properties, and the dialog binds its radio
 * buttons, text fields and combo box to them. When the resource is created, only the input
 * matching the current mode is written as an attribute: a secret id, a secret name, or a name
 * built from a selected managed database user. The rows for the other modes stay hidden, so the
 * user fills in only the active one.
 */
package com.telsaria.ampintellij.yc.terraform.security

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.tfStringProperty
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.terraform.util.ui.bindValue
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel

/**
 * The getChildren and isApplicable overrides only call the supertype, so those behaviours come
 * entirely from SimpleTerraformResource.
 */
class YCLockboxSecretDataSource : SimpleTerraformResource {
    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        return super.getChildren(resource, module)
    }

    override fun isApplicable(resource: TFResource): Boolean {
        return super.isApplicable(resource)
    }

    /**
     * Returns null when the given view model is not this class's ConfigurableViewModel, so no
     * dialog is built for a foreign view model.
     */
    override fun createConfigurable(project: Project, vm: TerraformResourceConfigurableViewModel): Configurable? {
        val viewModel = vm as? ConfigurableViewModel ?: return null
        return Configurable(project, viewModel)
    }

    override fun createConfigurableViewModel(tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings): ConfigurableViewModel {
        return ConfigurableViewModel(tfConfiguration, fileName, settings)
    }

    /**
     * Fixes the resource type to LOCKBOX_SECRET_DATA and passes "secret" to the base view model
     * alongside the configuration, file name and settings.
     */
    class ConfigurableViewModel(tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings) : TerraformResourceConfigurableViewModel(tfConfiguration, fileName, YCTFResourceTypes.LOCKBOX_SECRET_DATA, "secret", settings) {
        /**
         * New dialogs start in ID mode.
         */
        val findModeProp = graph.property(FindMode.ID)
        val idProp = graph.tfStringProperty("")
        val nameProp = graph.tfStringProperty("")
        /**
         * Stays null until a user resource is picked in the combo box.
         */
        val dbUserProp = graph.property<TerraformReference?>(null)

        override fun createResource(): TFResource {
            return addResource {
                // Each branch writes exactly one attribute, and the inputs of the other modes are
                // ignored. In CONNECTION mode with no user selected, the name value is null.
                when (findModeProp.get()) {
                    // The typed text goes through createVariableIfMissing with type "string" and
                    // false before becoming the expression for secret_id.
                    FindMode.ID -> "secret_id".toExpr(idProp.get().createVariableIfMissing("string", false).toExpr())
                    FindMode.NAME -> "name".toExpr(nameProp.get().createVariableIfMissing("string", false).toExpr())
                    // Secret name is interpolated from the selected DB user's connection id
                    FindMode.CONNECTION -> "name".to(dbUserProp.get()?.identifier?.let { "connection-\${$it}" })
                }
            }
        }

        /**
         * The mode decides both which attribute createResource writes and which dialog row is
         * visible.
         */
        enum class FindMode {
            ID,
            NAME,
            CONNECTION
        }

        companion object {
            /**
             * These are the only resource types offered in the user combo box.
             */
            val SUPPORTED_DB_USER_RESOURCE_TYPES = listOf("mdb_postgresql_user", "mdb_clickhouse_user", "mdb_mysql_user")
        }

    }

    class Configurable(project: Project, vm: ConfigurableViewModel) : DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, vm) {
        override fun configurePanel(): Panel.() -> Unit {
            return {
                // Groups the three radio buttons, each bound to findModeProp with its own enum
                // value, so only one mode is selected at a time.
                buttonsGroup {
                    row("Find secret by:") {
                        radioButton(YCTerraformBundle.message("net.findBy.id")).bindValue(viewModel.findModeProp, ConfigurableViewModel.FindMode.ID)
                        radioButton(YCTerraformBundle.message("net.findBy.name")).bindValue(viewModel.findModeProp, ConfigurableViewModel.FindMode.NAME)
                        radioButton("Managed DB User").bindValue(viewModel.findModeProp, ConfigurableViewModel.FindMode.CONNECTION)
                    }
                }
                // Each of the three input rows is visible only while findModeProp equals its mode.
                row("Secret ID:") {
                    // The lambda gives the field a name built from tfName plus "_id".
                    tfTextField { viewModel.tfName + "_id" }.bindValue(viewModel.idProp).align(AlignX.FILL)
                }.visibleIf(viewModel.findModeProp.transform { it == ConfigurableViewModel.FindMode.ID })

                row("Secret Name:") {
                    tfTextField { viewModel.tfName + "_name" }.bindValue(viewModel.nameProp).align(AlignX.FILL)
                }.visibleIf(viewModel.findModeProp.transform { it == ConfigurableViewModel.FindMode.NAME })

                row("User:") {
                    tfResourceComboBox(project, viewModel).also { cell ->
                        ConfigurableViewModel.SUPPORTED_DB_USER_RESOURCE_TYPES.forEach {
                            // Registers each user type under the "yandex" provider with the suffix
                            // ".connection_manager.connection_id".
                            cell.addResourceType("yandex", it, ".connection_manager.connection_id")
                        }
                    }.bindItem(viewModel.dbUserProp).align(AlignX.FILL)
                }.visibleIf(viewModel.findModeProp.transform { it == ConfigurableViewModel.FindMode.CONNECTION })
            }
        }
    }
}
