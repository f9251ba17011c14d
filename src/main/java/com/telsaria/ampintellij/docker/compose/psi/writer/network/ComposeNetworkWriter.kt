/*
 * Writes a Compose network definition into a YAML file's PSI tree, as a project-level service
 * whose entry point needs the write lock. addNetwork opens the root mapping and its networks
 * child, then writes either an empty entry or a nested mapping filled by writeNetwork.
 * writeNetwork copies model fields through setOrDelete and builds the external and IPAM parts as
 * separate mappings. Each separate mapping is seeded with a placeholder key, filled, stripped of
 * the placeholder, then attached.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.network

import com.telsaria.ampintellij.docker.compose.model.ComposeNetworkModel
import com.telsaria.ampintellij.docker.compose.model.IpamModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFileConstants
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addKey
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addSequenceKey
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.createOrUpdateRootMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.createYamlMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.deleteKey
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setChildMapping
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

@Service(Service.Level.PROJECT)
class ComposeNetworkWriter(private val project: Project) {

    /**
     * Created once per service and bound to the project; addIpam uses it for sequences, sequence
     * items and indents.
     */
    private val generator = YAMLElementGenerator.getInstance(project)

    @RequiresWriteLock
    fun addNetwork(
        yamlFile: YAMLFile,
        name: String,
        networkModel: ComposeNetworkModel? = null,
    ) {
        yamlFile.createOrUpdateRootMapping() {
            // The networks key is placed according to ComposeFileConstants.MAPPING_ORDER, and each
            // network goes under it by name.
            setChildMapping("networks", false, false, ComposeFileConstants.MAPPING_ORDER) {
                if (networkModel != null) {
                    setChildMapping(name, false, false, null) {
                        writeNetwork(networkModel, this)
                    }
                } else {
                    // Without a model the network is written with an empty string value, giving a
                    // bare entry under networks.
                    setOrDelete(name, "")
                }
            }
        }
    }


    private fun writeNetwork(networkModel: ComposeNetworkModel, mapping: YAMLMapping) {
        mapping.setOrDelete("driver", networkModel.driver)
        mapping.setOrDelete("driver_opts", networkModel.driverOpts)
        mapping.setOrDelete("internal", networkModel.internal)
        mapping.setOrDelete("attachable", networkModel.attachable)
        mapping.setOrDelete("enable_ipv6",networkModel.enableIpv6)
        mapping.setOrDelete("labels",networkModel.labels)
        mapping.setOrDelete("name",networkModel.name)
        // A null external flag writes nothing; true with a non-blank externalName writes external
        // as a mapping holding name, and any other case writes the boolean itself, so
        // external=false with a name gives external: false.
        networkModel.external?.let { external ->
            if (external && networkModel.externalName?.isNotBlank() == true) {
                addExternalName(mapping, networkModel.externalName!!)
            } else {
                mapping.setOrDelete("external", external)
            }
        }
        networkModel.ipam?.let {
            addIpam(mapping, it)
        }
    }

    // The placeholder key keeps the generated mapping non-empty until real keys are set
    private fun addExternalName(target: YAMLMapping, externalName: String) {
        // The placeholder is deleted only after name is set, so the mapping is never empty while
        // being filled.
        val externalMapping = createYamlMapping(target.project, "dummy: dummy")
        externalMapping.setOrDelete("name", externalName)
        externalMapping.deleteKey("dummy")
        target.addKey("external", externalMapping)
    }

    private fun addIpam(target: YAMLMapping, ipam: IpamModel) {
        // Holds driver, options and an optional config sequence, and is attached under the ipam
        // key of the network mapping.
        val ipamMapping = createYamlMapping(target.project, "dummy: dummy")
        ipamMapping.setOrDelete("driver", ipam.driver)
        ipamMapping.setOrDelete("options", ipam.options)
        ipam.config?.let { config ->
            val configSequence = generator.createEmptySequence()
            config.forEach {
                // Each config entry gets its own placeholder-seeded mapping, which becomes the
                // value of one sequence item.
                val ipamConfigMapping = createYamlMapping(target.project, "dummy: dummy")
                ipamConfigMapping.setOrDelete("subnet", it.subnet)
                ipamConfigMapping.setOrDelete("ip_range", it.ipRange)
                ipamConfigMapping.setOrDelete("gateway", it.gateway)
                ipamConfigMapping.setOrDelete("aux_addresses", it.auxAddresses)
                ipamConfigMapping.deleteKey("dummy")
                val item = generator.createEmptySequenceItem()
                // The value of the generated empty item is swapped for the filled mapping, so the
                // entry renders after the item's dash.
                item.value!!.replace(ipamConfigMapping)
                // Indent every key after the first one (and its nested values) to align within the sequence item
                item.value!!.yamlElements.forEach { el ->
                    if (el is YAMLKeyValue && el.name != "subnet") {
                        // Only the subnet key is skipped here, and each grandchild of an indented
                        // key is also shifted by two spaces, so nested values such as
                        // aux_addresses keep the same offset as their key.
                        el.addBefore(generator.createIndent(2), el)
                        if (el.children.isNotEmpty()) {
                            el.children.forEach { sl ->
                                sl.children.forEach { li ->
                                    li.addBefore(generator.createIndent(2), li)
                                }
                            }
                        }
                    }
                }
                configSequence.add(item)
            }
            ipamMapping.addSequenceKey("config", configSequence)
        }
        // Removed only after config is added, so the mapping still has a key whenever driver,
        // options and config are all absent during building.
        ipamMapping.deleteKey("dummy")
        target.addKey("ipam", ipamMapping)
    }

    companion object {
        /**
         * Returns the project's single instance of this writer.
         */
        fun getInstance(project: Project) = project.service<ComposeNetworkWriter>()
    }
}
