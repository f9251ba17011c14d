/*
 * Defines a Terraform storage bucket resource for the yandex provider, with a settings dialog and
 * a view model behind it. createConfigurableViewModel builds the view model, and
 * createConfigurable wraps it in the dialog only when it gets that exact view model type. The
 * dialog rows bind to the view model's observable properties, so the dialog and createResource
 * share one set of state. createResource reads the current property values when it runs and writes
 * them into a resource block, adding nested blocks only for the options that are turned on.
 */
package com.telsaria.ampintellij.yc.terraform.storage

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.hcl.tfExpr
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import kotlin.math.pow
import kotlin.math.roundToLong

class YCStorageBucket : SimpleTerraformResource {
    /**
     * Dialog for the bucket settings, built from rows whose widgets read and write the view
     * model's properties directly.
     */
    class Configurable(
        project: Project,
        viewModel: ConfigurableViewModel,
    ) : DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, viewModel) {
        override fun configurePanel(): (Panel.() -> Unit) {
            return {
                row(YCTerraformBundle.title("name")) {
                    textField().applyToComponent {
                        emptyText.text = YCTerraformBundle.message("name.emptyText")
                    }.bindText(viewModel.nameProp).align(AlignX.FILL)
                }
                // The suffix option is shown only for a nonblank name, the same condition
                // createResource checks before it writes bucket_prefix.
                row {
                    checkBox("Append random suffix to bucket name")
                        .bindSelected(viewModel.randomSuffixProp)
                }.visibleIf(viewModel.nameProp.transform { it.isNotBlank() })
                // Each radio button writes its own class string into storageClassProp, so exactly
                // one class is held at a time.
                buttonsGroup {
                    row("Storage Class:") {
                        radioButton("Standard")
                            .bindValue(viewModel.storageClassProp, "STANDARD")
                        radioButton("Cold")
                            .bindValue(viewModel.storageClassProp, "COLD")
                        radioButton("Ice")
                            .bindValue<String>(viewModel.storageClassProp, "ICE")
                        contextHelp("With a colder storage, the cost of storing data is lower, but the cost of reading and writing is higher")
                    }.topGap(TopGap.SMALL)
                }
                // The size field and unit box are disabled while "No limit" is checked, and
                // createResource then leaves out max_size.
                row("Max size:") {
                    textField()
                        .bindIntText(viewModel.maxSizeValueProp)
                        .enabledIf(viewModel.unlimitedSizeProp.not())
                    comboBox(ConfigurableViewModel.SizeMultiple.entries, textListCellRenderer { it?.title })
                        .bindItem(viewModel.maxSizeMultipleProp)
                        .enabledIf(viewModel.unlimitedSizeProp.not())
                    checkBox("No limit")
                        .bindSelected(viewModel.unlimitedSizeProp)
                }.bottomGap(BottomGap.SMALL)
                // Turning on any of these three checkboxes makes createResource emit an
                // anonymous_access_flags block.
                row("Enable public access:") {
                    checkBox("Read").bindSelected(viewModel.publicReadProp)
                    checkBox("List").bindSelected(viewModel.publicListProp)
                    checkBox("Read bucket configuration").bindSelected(viewModel.publicReadSettingsProp)
                }.layout(RowLayout.INDEPENDENT)
                row {
                    checkBox("Enable bucket objects versioning")
                        .bindSelected(viewModel.enableVersioningProp)
                }
                row {
                    checkBox("Prevent destroying when bucket is not empty")
                        .bindSelected(viewModel.preventDestroyProp)
                }
            }
        }
    }


    /**
     * Holds the dialog state for one bucket resource of type S3_BUCKET with the local name
     * "bucket". Its property defaults are an empty name with the suffix on, 50 GB, STANDARD class,
     * no public access, no versioning and destroy prevention on.
     */
    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings,
    ) : TerraformResourceConfigurableViewModel(tfConfiguration, fileName, YCTFResourceTypes.S3_BUCKET, "bucket", settings) {
        val nameProp = graph.property("")
        val randomSuffixProp = graph.property(true)
        val maxSizeValueProp = graph.property(50)
        val maxSizeMultipleProp = graph.property(SizeMultiple.GB)
        val unlimitedSizeProp = graph.property(false)
        val storageClassProp = graph.property("STANDARD")
        val publicReadProp = graph.property(false)
        val publicListProp = graph.property(false)
        val publicReadSettingsProp = graph.property(false)
        val enableVersioningProp = graph.property(false)
        val preventDestroyProp = graph.property(true)

        override fun createResource(): TFResource {
            return addResource {
                val br = this
                // Reuse the provider's folder_id, or declare a variable and wire it into the provider
                val folderExpr = findProviderProperty("yandex", "folder_id")?.asText()
                    ?: addVariable("folder_id", "string").let {
                        // With no folder_id on the provider, a new string variable is declared and
                        // wired into the provider. Its reference becomes the bucket's folder_id
                        // expression.
                        addProviderProperty("yandex", "folder_id", tfExpr(it.ref))
                        it.ref
                    }
                // A nonblank name with the suffix on is written as bucket_prefix. Otherwise it is
                // written as bucket, and a blank name is passed as null.
                if(nameProp.get().isNotBlank() && randomSuffixProp.get()) {
                    with(br) { "bucket_prefix" to nameProp.get() }
                } else {
                    with(br) { "bucket" to nameProp.get().ifBlank { null } }
                }
                with(br) { "folder_id" toExpr folderExpr }

                if (!unlimitedSizeProp.get()) {
                    // Int times Long gives a Long byte count, e.g. 50 GB gives 50 × 1073741824 =
                    // 53687091200.
                    with(br) { "max_size" to maxSizeValueProp.get() * maxSizeMultipleProp.get().bytes }
                }
                // STANDARD is mapped to null, so a value is passed only for COLD or ICE.
                with(br) { "default_storage_class" to storageClassProp.get().takeIf { it != "STANDARD" } }

                // Once the block exists, all three flags are written, including the false ones.
                if (publicReadProp.get() || publicListProp.get() || publicReadSettingsProp.get()) {
                    br.addBlock("anonymous_access_flags") {
                        with(this) { "config_read" to publicReadSettingsProp.get() }
                        with(this) { "list" to publicListProp.get() }
                        with(this) { "read" to publicReadProp.get() }
                    }
                }
                if (enableVersioningProp.get()) {
                    br.addBlock("versioning") {
                        with(this) { "enabled" to true }
                    }
                }
                // not() gives the inverted property, and takeIf keeps only true. Prevention on
                // passes null, and prevention off passes force_destroy = true.
                with(br) { "force_destroy" to preventDestroyProp.not().get().takeIf { it } }
            }
        }

        /**
         * Size units shown in the dialog's combo box, each scaled by a power of 1024.
         */
        enum class SizeMultiple(val title: String, val power: Int) {
            GB("GB", 3),
            TB("TB", 4);

            /**
             * Computed once on first use, e.g. GB gives 1024^3 = 1073741824 and TB gives 1024^4 =
             * 1099511627776.
             */
            val bytes by lazy { (1024.0.pow(power)).roundToLong() }
        }
    }

    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): ConfigurableViewModel {
        return ConfigurableViewModel(tfConfiguration, fileName, settings)
    }

    /**
     * Returns null when the view model was not created by this resource's
     * createConfigurableViewModel type.
     */
    override fun createConfigurable(
        project: Project,
        vm: TerraformResourceConfigurableViewModel
    ): Configurable? {
        return if (vm is ConfigurableViewModel) {
            Configurable(project, vm)
        } else {
            null
        }
    }

}
