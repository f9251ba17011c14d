/*
 * Builds a Terraform compute instance that runs a Docker Compose file, together with the dialog
 * that configures it. The dialog binds every input to a graph property in ConfigurableViewModel.
 * It also narrows the CPU and RAM choices whenever the platform, core fraction or CPU count
 * changes. When the resource is created, createResource reads those properties once. It writes the
 * compose file, and an optional cloud-config file, under files/<tfName>/. It then adds a shared
 * image data source, the instance block itself and an optional public IP output.
 */
package com.telsaria.ampintellij.yc.terraform.compute

import com.telsaria.ampdepl.ui.bindValue
import com.telsaria.ampdepl.ui.collapsibleGroupWithState
import com.telsaria.ampdepl.ui.components.bindVirtualFile
import com.telsaria.ampdepl.ui.components.textFieldWithSingleFileBrowse
import com.telsaria.ampdepl.ui.components.validateExistingFile
import com.telsaria.ampintellij.docker.index.DockerComposeFileIndex
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFConfigurationElement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findResource
import com.telsaria.ampintellij.terraform.model.hcl.tfExpr
import com.telsaria.ampintellij.terraform.model.hcl.tfObject
import com.telsaria.ampintellij.terraform.resources.SimpleTerraformResource
import com.telsaria.ampintellij.terraform.resources.configurable.DialogTerraformResourceConfigurable
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformConfigurableSettings
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel
import com.telsaria.ampintellij.terraform.util.TerraformReference
import com.telsaria.ampintellij.terraform.util.ui.addEmptyItem
import com.telsaria.ampintellij.terraform.util.ui.addResourceType
import com.telsaria.ampintellij.terraform.util.ui.addVariables
import com.telsaria.ampintellij.terraform.util.ui.bindItem
import com.telsaria.ampintellij.terraform.util.ui.tfResourceComboBox
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.yc.terraform.YCTFResourceTypes
import com.telsaria.ampintellij.yc.terraform.YCTerraformBundle
import com.telsaria.ampintellij.yc.terraform.iam.YCServiceAccount
import com.telsaria.ampintellij.yc.terraform.utils.findOrCreateDefaultSubnet
import com.telsaria.ampintellij.yc.utils.YCComputePlatforms
import com.telsaria.ampintellij.yc.utils.ycComputePlatformComboBox
import com.telsaria.ampintellij.yc.utils.ycDefaultZone
import com.telsaria.ampintellij.yc.utils.ycZonesList
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.emptyText
import com.intellij.openapi.util.io.toCanonicalPath
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import javax.swing.JList
import kotlin.io.path.Path
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Pairs a view model that emits the Terraform elements with a dialog that edits it; the dialog can
 * only be built for the view model type created here.
 */
class YCDockerComposeInstance : SimpleTerraformResource {
    override fun createConfigurableViewModel(
        tfConfiguration: TFConfiguration,
        fileName: String?,
        settings: TerraformConfigurableSettings
    ): ConfigurableViewModel {
        return ConfigurableViewModel(tfConfiguration, fileName, settings)
    }

    override fun createConfigurable(project: Project, vm: TerraformResourceConfigurableViewModel): Configurable? {
        // Yields null for any other view model type, since only ConfigurableViewModel carries the
        // properties the dialog binds.
        return (vm as? ConfigurableViewModel)?.let { Configurable(project, it) }
    }

    override fun isApplicable(resource: TFResource): Boolean {
        // Reports no existing resource as applicable, whatever its contents.
        return false
    }

    override fun getChildren(resource: TFResource, module: TFConfiguration): List<TFConfigurationElement> {
        return super.getChildren(resource, module)
    }


    /**
     * Passes the compute instance type and "vm" to the base view model; each field below is a
     * graph property that the dialog binds and createResource reads.
     */
    class ConfigurableViewModel(
        tfConfiguration: TFConfiguration, fileName: String?, settings: TerraformConfigurableSettings
    ) : TerraformResourceConfigurableViewModel(
        tfConfiguration, fileName,
        YCTFResourceTypes.COMPUTE_INSTANCE, "vm", settings
    ) {

        /**
         * A blank name is passed as null to the name attribute in createResource.
         */
        val nameProp = graph.property("")
        val zoneProp = graph.property(ycDefaultZone)
        /**
         * When null, an empty compose file named docker-compose.yaml is still written and
         * referenced.
         */
        val composeFileProp = graph.property<VirtualFile?>(null)
        /**
         * When null, no service_account_id attribute is added to the instance.
         */
        val saProp = graph.property<TerraformReference?>(null)

        val platformProp = graph.property(YCComputePlatforms.STANDARD_V3)
        val cpuProp = graph.property(2)
        val ramProp = graph.property(2.0)
        /**
         * Percentage of core time; the value 100 is treated as the default and leaves
         * core_fraction out of the output.
         */
        val cpuFractionProp = graph.property(100)
        val preemptibleProp = graph.property(false)

        val enableSshProp = graph.property(false)
        val sshUsernameProp = graph.property("admin")
        /**
         * Evaluated once, when the view model is constructed, by scanning the user's ~/.ssh
         * directory.
         */
        val sshPublicKeyProp = graph.property(findSshPubFile())

        /**
         * When null, createResource falls back to the default subnet of the chosen zone.
         */
        val subnetProp = graph.property<TerraformReference?>(null)
        val enablePublicIpProp = graph.property(true)
        /**
         * Only has an effect while enablePublicIpProp is also true, since the output needs a NAT
         * address.
         */
        val outputPublicIpProp = graph.property(true)

        override fun createResource(): TFResource? {
            // A chosen reference supplies its own identifier; otherwise the default subnet's
            // reference gets ".id" appended to form an expression.
            val subnetId = subnetProp.get()?.identifier
                ?: "${findOrCreateDefaultSubnet(zoneProp.get()).ref}.id"


            // Reuses any image data source already filtering on this family, so several instances
            // in one configuration share a single "coi" data source instead of adding duplicates.
            val coiComputeImage = tfConfiguration.findResource(YCTFResourceTypes.COMPUTE_IMAGE_DATA) {
                it.hasStringProperty("family", "container-optimized-image")
            } ?: addResource(YCTFResourceTypes.COMPUTE_IMAGE_DATA, "coi") {
                "family".to("container-optimized-image")
            }

            val dockerComposeFile = composeFileProp.get()
            // Example: with tfName "vm" and no file chosen this gives
            // files/vm/docker-compose.yaml; a chosen file named compose.yml gives
            // files/vm/compose.yml.
            val dockerComposePath = Path("files").resolve(tfName).resolve(dockerComposeFile?.name ?: "docker-compose.yaml")
            val dockerComposeContent = dockerComposeFile?.let {
                // The text is copied at build time, so later edits to the chosen source file do
                // not reach the generated copy.
                VfsUtil.loadText(it)
            } ?: ""
            // Always written, even with empty content, because the instance metadata below always
            // references this path.
            addFile(dockerComposePath, dockerComposeContent)

            val sa = saProp.get()

            val cloudConfigFileContent = createCloudConfigContent()
            val cloudConfigFilePath = Path("files").resolve(tfName).resolve("cloud-config.yaml")
            // Adds the file only when SSH is enabled; a null result here also suppresses the
            // user-data metadata entry.
            val cloudConfigFile = cloudConfigFileContent?.let { addFile(cloudConfigFilePath, it) }

            val vm = addResource {
                "name".to(nameProp.get().takeIf { it.isNotBlank() })
                "platform_id".to(platformProp.get().name)
                "zone".to(zoneProp.get())
                // Wrapped in tfExpr so the identifier is emitted as a Terraform expression rather
                // than a quoted string.
                if (sa != null) {
                    "service_account_id".to(tfExpr(sa.identifier))
                }

                addBlock("resources") {
                    "cores".to(cpuProp.get())
                    "memory".to(ramProp.get())
                    // core_fraction is emitted only for fractions below the full core, matching
                    // the default of 100.
                    if (cpuFractionProp.get() != 100) {
                        "core_fraction".to(cpuFractionProp.get())
                    }
                }
                if (preemptibleProp.get()) {
                    addBlock("scheduling_policy") {
                        "preemptible".to(true)
                    }
                }
                addBlock("boot_disk") {
                    addBlock("initialize_params") {
                        "image_id".toExpr("${coiComputeImage.ref}.id")
                    }
                }
                addBlock("network_interface") {
                    "subnet_id".toExpr(subnetId)
                    // nat is set only for a public IP; otherwise the attribute is omitted.
                    if (enablePublicIpProp.get()) {
                        "nat".to(true)
                    }
                }
                "metadata".to(tfObject {
                    "docker-compose".to(tfExpr("file(\"\${path.module}/${dockerComposePath.toCanonicalPath()}\")"))
                    if (cloudConfigFile != null) {
                        "user-data".to(tfExpr("file(\"\${path.module}/${cloudConfigFilePath.toCanonicalPath()}\")"))
                    }
                })
            }

            // Requires both flags, mirroring the dialog, where the output checkbox is hidden
            // unless a public IP is enabled.
            if (enablePublicIpProp.get() && outputPublicIpProp.get()) {
                // Index 0 is the only network interface added above; with tfName "vm" the output
                // is named "vm-public-ip".
                addOutput("$tfName-public-ip", "${vm.ref}.network_interface[0].nat_ip_address")
            }

            return vm
        }

        // First *.pub file in ~/.ssh, or null if none can be found
        private fun findSshPubFile(): VirtualFile? {
            // A missing ~/.ssh directory or any I/O error yields null rather than an exception.
            // Which .pub file comes first depends on the directory listing order, since the
            // entries are not sorted.
            return runCatching {
                val path = Path(System.getProperty("user.home")).resolve(".ssh")
                val pubFilePath = path.listDirectoryEntries().firstOrNull { it.name.endsWith(".pub") }
                pubFilePath?.let { VirtualFileManager.getInstance().findFileByNioPath(it) }
            }.getOrNull()
        }

        private fun createCloudConfigContent(): String? {
            // Returning null skips both the cloud-config file and the user-data metadata.
            if (!enableSshProp.get()) {
                return null
            }

            val file = sshPublicKeyProp.get()
            // A missing key file gives an empty string. Trimming drops the trailing newline so the
            // key stays on one line inside the quotes below.
            val content = file?.let { VfsUtil.loadText(it) }?.trim() ?: ""
            // trimIndent removes the shared leading whitespace so the YAML keys start at column
            // zero; the username is inserted as typed, without quoting.
            return """
                #cloud-config.yaml
                ssh_pwauth: no
                users:
                  - name: ${sshUsernameProp.get()}
                    sudo: ALL=(ALL) NOPASSWD:ALL
                    shell: /bin/bash
                    ssh_authorized_keys:
                      - "$content"
            """.trimIndent()
        }
    }

    /**
     * Keeps the CPU and RAM combo box models limited to the values the selected platform and core
     * fraction allow.
     */
    class Configurable(
        project: Project,
        viewModel: ConfigurableViewModel
    ) : DialogTerraformResourceConfigurable<ConfigurableViewModel>(project, viewModel) {
        private val cpuComboBoxModel = CollectionComboBoxModel<Int>()
        private val ramComboBoxModel = CollectionComboBoxModel<Double>()

        /**
         * The models are filled before the listeners are attached, so the first render already
         * holds valid choices.
         */
        init {
            recalculateResourceComboBoxModels()
            // An unsupported fraction is reset to 100, which fires the fraction listener and
            // recalculates the models. A supported fraction recalculates directly, so each
            // platform change recalculates once.
            viewModel.platformProp.afterChange { newPlatform ->
                if (!newPlatform.hasCpuFraction(viewModel.cpuFractionProp.get())) {
                    viewModel.cpuFractionProp.set(100)
                } else {
                    recalculateResourceComboBoxModels()
                }
            }
            viewModel.cpuFractionProp.afterChange {
                recalculateResourceComboBoxModels()
            }
            // A CPU change only narrows RAM, since the allowed RAM values depend on the core
            // count.
            viewModel.cpuProp.afterChange {
                recalculateRamComboBoxModel(it)
            }
        }

        private fun recalculateResourceComboBoxModels() {
            val platform = viewModel.platformProp.get()
            val fraction = viewModel.cpuFractionProp.get()
            // cpuValues must be non-empty, because minBy below throws on an empty collection.
            val cpuValues = platform.cpuValues(fraction)
            // With nothing selected, the current value counts as 0, so the smallest allowed count
            // is chosen.
            val currentCpu = cpuComboBoxModel.selected ?: 0
            // Picks the allowed value closest to the current one, and the first on a tie. Example:
            // allowed [2, 4, 8] with 6 selected gives 4, since 4 and 8 are both 2 away.
            val nearestCpu = cpuValues.minBy { abs(it - currentCpu) }
            cpuComboBoxModel.replaceAll(cpuValues)
            cpuComboBoxModel.selectedItem = nearestCpu
            // RAM is recalculated for nearestCpu directly rather than relying on a change event
            // from the selection.
            recalculateRamComboBoxModel(nearestCpu)
        }

        private fun recalculateRamComboBoxModel(cpu: Int) {
            val platform = viewModel.platformProp.get()
            val fraction = viewModel.cpuFractionProp.get()
            val ramValues = platform.ramValues(fraction, cpu)
            // Same nearest-value rule as for CPU, starting from 0.0 when nothing is selected;
            // ramValues must also be non-empty.
            val currentRam = ramComboBoxModel.selected ?: 0.0
            val nearestRam = ramValues.minBy { abs(it - currentRam) }
            ramComboBoxModel.replaceAll(ramValues)
            ramComboBoxModel.selectedItem = nearestRam
        }

        /**
         * Builds the dialog content, binding each control to a view model property so
         * createResource sees the user's choices.
         */
        override fun configurePanel(dialog: HDialogWrapper): Panel.() -> Unit {
            return {
                row(YCTerraformBundle.title("vm.name")) {
                    textField()
                        .applyToComponent {
                            emptyText.text = YCTerraformBundle.message("name.emptyText")
                        }
                        .bindText(viewModel.nameProp)
                        .align(AlignX.FILL)
                }

                row(YCTerraformBundle.title("vm.zone")) {
                    comboBox(ycZonesList)
                        .bindItem(viewModel.zoneProp)
                        .align(AlignX.FILL)
                }

                row(YCTerraformBundle.title("vm.composeFile")) {
                    textFieldWithSingleFileBrowse(project) {
                        FileChooserDescriptorFactory.singleFile().withFileFilter {
                            // Index queries need read access, so the check for a compose file runs
                            // inside a read action.
                            runReadAction { DockerComposeFileIndex.isDockerComposeFile(project, it) }
                        }
                    }.applyToComponent {
                        emptyText.text = YCTerraformBundle.message("vm.composeFile.emptyText")
                    }.bindVirtualFile(viewModel.composeFileProp)
                        .comment(YCTerraformBundle.message("vm.composeFile.comment"))
                        .align(AlignX.FILL)
                }

                row(YCTerraformBundle.title("vm.sa")) {
                    // Options come from string variables, iam_service_account resources and an
                    // empty item that maps to null. The block attaches this instance's tfName and
                    // one folder role as user data for the service account entry.
                    val comboBox = tfResourceComboBox(project, viewModel)
                        .addVariables("string") { "service_account_id" }
                        .addResourceType("yandex", "iam_service_account", ".id") {
                            putUserData(TerraformResourceConfigurableViewModel.NAME_KEY, viewModel.tfName)
                            putUserData(
                                YCServiceAccount.ConfigurableViewModel.FOLDER_ROLES_KEY, listOf(
                                    "container-registry.images.puller"
                                )
                            )
                        }
                        .addEmptyItem(YCTerraformBundle.message("vm.sa.emptyText"))
                    comboBox.bindItem(viewModel.saProp).comment(YCTerraformBundle.message("vm.sa.comment"))
                        .align(AlignX.FILL)
                }

                group(YCTerraformBundle.message("vm.compute.title")) {
                    row(YCTerraformBundle.title("vm.compute.platform")) {
                        ycComputePlatformComboBox()
                            .bindItem(viewModel.platformProp)
                            .align(AlignX.FILL)
                    }
                    row {
                        label(YCTerraformBundle.title("vm.compute.cpu"))
                        // Shows integer core counts as plain numbers and null as an empty cell.
                        comboBox(cpuComboBoxModel, object : SimpleListCellRenderer<Int>() {
                            override fun customize(list: JList<out Int>, value: Int?, index: Int, selected: Boolean, hasFocus: Boolean) {
                                text = value?.toString() ?: ""
                            }
                        })
                            .bindItem(viewModel.cpuProp)
                            .align(AlignX.FILL)
                            .resizableColumn()

                        label(YCTerraformBundle.title("vm.compute.ram"))
                        comboBox(ramComboBoxModel, object : SimpleListCellRenderer<Double>() {
                            override fun customize(list: JList<out Double>, value: Double?, index: Int, selected: Boolean, hasFocus: Boolean) {
                                text = when {
                                    value == null -> ""
                                    // Whole values drop the decimal part, so 4.0 shows "4". Others
                                    // use one decimal place in the default locale, so 0.5 shows
                                    // "0.5".
                                    floor(value) == ceil(value) -> value.toInt().toString()
                                    else -> "%.1f".format(value)
                                }
                            }
                        })
                            .bindItem(viewModel.ramProp)
                            .align(AlignX.FILL)
                            .resizableColumn()
                    }.layout(RowLayout.LABEL_ALIGNED)
                    // Each radio button shows only if the platform supports its fraction. The
                    // whole group is hidden when the platform offers just one fraction.
                    buttonsGroup {
                        row(YCTerraformBundle.title("vm.compute.fraction")) {
                            radioButton("5%").bindValue(viewModel.cpuFractionProp, 5)
                                .visibleIf(viewModel.platformProp.transform { it.hasCpuFraction(5) })
                            radioButton("20%").bindValue(viewModel.cpuFractionProp, 20)
                                .visibleIf(viewModel.platformProp.transform { it.hasCpuFraction(20) })
                            radioButton("50%").bindValue(viewModel.cpuFractionProp, 50)
                                .visibleIf(viewModel.platformProp.transform { it.hasCpuFraction(50) })
                            radioButton("100%").bindValue(viewModel.cpuFractionProp, 100)
                                .visibleIf(viewModel.platformProp.transform { it.hasCpuFraction(100) })
                        }
                    }.visibleIf(viewModel.platformProp.transform { it.cpuFractions().size > 1 })

                    row {
                        checkBox(YCTerraformBundle.message("vm.compute.preemptible"))
                            .bindSelected(viewModel.preemptibleProp)
                        contextHelp(YCTerraformBundle.message("vm.compute.preemptible.description"))
                    }
                }
                collapsibleGroupWithState(
                    YCTerraformBundle.message("vm.ssh.title"),
                    "tf.yc.ssh", defaultExpanded = false
                ) {
                    row {
                        checkBox(YCTerraformBundle.message("vm.ssh.enable"))
                            .bindSelected(viewModel.enableSshProp)
                    }
                    row(YCTerraformBundle.title("vm.ssh.user")) {
                        textField()
                            .bindText(viewModel.sshUsernameProp)
                            .align(AlignX.FILL)
                    }.visibleIf(viewModel.enableSshProp)
                    row(YCTerraformBundle.title("vm.ssh.pubKeyFile")) {
                        // Throws if the home directory cannot be resolved in the virtual file
                        // system; this runs when the panel is built.
                        val homeDirectory = VirtualFileManager.getInstance()
                            .findFileByNioPath(Path(System.getProperty("user.home")))!!
                        val sshFileField = textFieldWithSingleFileBrowse(
                            project, homeDirectory
                        ) {
                            // The chooser is given a single-file descriptor, matching the bound
                            // key file.
                            FileChooserDescriptorFactory.singleFile()
                        }.bindVirtualFile(viewModel.sshPublicKeyProp)
                        // Validation applies to the key file field, which is only shown while SSH
                        // is enabled.
                        sshFileField.validateExistingFile()
                            .align(AlignX.FILL)
                    }.visibleIf(viewModel.enableSshProp)
                }
                collapsibleGroupWithState(
                    YCTerraformBundle.message("vm.network.title"),
                    "tf.yc.network", defaultExpanded = false
                ) {
                    row(YCTerraformBundle.title("vm.network.subnet")) {
                        val comboBox = tfResourceComboBox(project, viewModel)
                            .addResourceType("yandex", "vpc_subnet", ".id")
                            .addVariables("string") { "subnet_id" }
                            .addEmptyItem(YCTerraformBundle.message("default"))
                        // The "default" empty item leaves subnetProp null, which selects the
                        // zone's default subnet in createResource.
                        comboBox.bindItem(viewModel.subnetProp).align(AlignX.FILL)
                    }
                    row {
                        checkBox(YCTerraformBundle.message("vm.network.publicIp"))
                            .bindSelected(viewModel.enablePublicIpProp)
                    }
                    row {
                        checkBox(YCTerraformBundle.message("vm.network.outputPublicIp"))
                            .bindSelected(viewModel.outputPublicIpProp)
                    }.visibleIf(viewModel.enablePublicIpProp)
                }.addExpandedListener {
                    // Resizes the dialog after the network group expands or collapses, so its rows
                    // fit.
                    dialog.updateSizeDialog()
                }
            }
        }
    }
}
