/*
 * Builds the inspector view for one Compose service: a title, an icon and a tree of editable
 * property items grouped by topic. Two descriptors wrap the service, one over its own PSI model
 * and one over the merged model. The image support, taken from the first, decides which
 * image-specific volumes, ports and the default healthcheck are offered. Most item and popup
 * constructors receive this model or its PSI model so they can read and write the YAML. The model
 * counts as expired as soon as its key-value in the file is gone.
 */
package com.telsaria.ampintellij.docker.compose.inspector

import com.telsaria.ampdepl.toolwindow.inspector.items.dsl.buildInspectorItems
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceAssociateWithItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceBuildItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceDependsOnConditionItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceDependsOnRequiredItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceDependsOnRestartItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceEnvFileItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceHealthcheckCommandItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceHealthcheckDisableItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceHealthcheckIntervalItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceHealthcheckRetriesItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceHealthcheckStartIntervalItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceHealthcheckStartPeriodItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceHealthcheckTimeoutItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceHealthcheckUseShellItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceImageItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceNetworkAliasesItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceNetworkModeItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceNetworkPriorityItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServicePortItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceProfilesItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceRestartItem
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposeServiceVolumeItem
import com.telsaria.ampintellij.docker.compose.inspector.item.DockerImageInspectorItemsProvider
import com.telsaria.ampintellij.docker.compose.model.service.DependsOnCondition
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.psi.model.service.ComposeServicePsiModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.ui.awt.RelativePoint
import org.jetbrains.yaml.psi.YAMLKeyValue

class ComposeServiceInspectorModel(
    val project: Project,
    val name: String,
    val psi: ComposeServicePsiModel
) : ComposeInspectorModel {

    /**
     * The psiFile getter reads straight from the constructor parameter psi, so it already works
     * here during property initialisation.
     */
    val serviceDescriptor = ComposeServiceDescriptor(name, psi, psiFile?.asComposeFile())
    /**
     * Built from psi.merged, so volume and port lookups and volume path resolution see values
     * inherited from merged definitions and not only those written in this service entry.
     */
    val mergedServiceDescriptor = ComposeServiceDescriptor(name, psi.merged, psiFile?.asComposeFile())
    /**
     * Null when the service's image has no known support; several later groups and actions are
     * skipped in that case.
     */
    val imageSupport: DockerImageSupport<*>? = serviceDescriptor.imageSupport

    override val psiFile: PsiFile?
        get() = psi.psiFile

    override fun getPsiElement(): YAMLKeyValue? = psi.psiKeyValue

    /**
     * Expired once the YAML key-value behind the service can no longer be found, for example after
     * the entry is removed from the file.
     */
    override fun isExpired(): Boolean {
        return psi.psiKeyValue == null
    }

    /**
     * Each part falls back on its own, so a missing key text still keeps an available image name
     * and icon.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation {
        return InspectorModel.InfoPresentation(
            psi.psiKeyValue?.keyText ?: "Service",
            imageSupport?.info?.name ?: "Service",
            imageSupport?.info?.icon ?: DockerIcons.General.service
        )
    }

    override fun getItems(): List<PTableItem<*>> = buildInspectorItems {

        group("General") {
            item(ComposeServiceImageItem(this@ComposeServiceInspectorModel))

            // The association item appears when the service already carries the "amplicode.image"
            // label or when no image support was found for it.
            if (psi.labels.containsKey("amplicode.image") || imageSupport == null) {
                item(ComposeServiceAssociateWithItem(this@ComposeServiceInspectorModel))
            }

            item(ComposeServiceRestartItem(this@ComposeServiceInspectorModel))

            item(ComposeServiceBuildItem(this@ComposeServiceInspectorModel))

            group("Depends on") {
                tooltip { "Expresses startup and shutdown dependencies between services" }
                // The popup lists every service name in the file except this one, so a service
                // cannot be picked as a dependency of itself.
                withAction("Edit") { point: RelativePoint ->
                    val allComposeServices = psi.psiFile?.asComposeFile()?.getServiceNames() ?: emptyList()
                    val otherServices = allComposeServices - name
                    DependsOnPopup(psi, otherServices)
                        .show(point)
                }
                psi.dependsOns.forEach { dependsOn ->
                    val dependsOnName = dependsOn.name
                    // Entries without a name get no sub-group and are silently left out of the
                    // tree.
                    if (dependsOnName != null) {
                        group(dependsOnName, false) {
                            val values = mutableListOf<String>()
                            // A missing condition is shown as the STARTED title, so a bare
                            // dependency still gets a description.
                            values.add(dependsOn.condition?.title ?: DependsOnCondition.STARTED.title)
                            // Only an explicit required: false adds "optional"; true or an absent
                            // value adds nothing. For example, condition unset and required false
                            // gives the STARTED title followed by ", optional".
                            dependsOn.required?.let {
                                if (!it) {
                                    values.add("optional")
                                }
                            }
                            // A blank joined string becomes null, so no description is set.
                            description(values.joinToString(", ").ifBlank { null })
                            item(ComposeServiceDependsOnRestartItem(this@ComposeServiceInspectorModel, dependsOn))
                            item(ComposeServiceDependsOnConditionItem(this@ComposeServiceInspectorModel, dependsOn))
                            item(ComposeServiceDependsOnRequiredItem(this@ComposeServiceInspectorModel, dependsOn))
                        }
                    }
                }
            }

            item(ComposeServiceProfilesItem(this@ComposeServiceInspectorModel))

            item(ComposeServiceEnvFileItem(this@ComposeServiceInspectorModel))
        }

        // Extra item groups for the specific image are placed right after General and before
        // Volumes.
        val specificItems = DockerImageInspectorItemsProvider.getItems(this@ComposeServiceInspectorModel)
        if (specificItems.isNotEmpty()) items(specificItems)

        // Volumes come from the merged descriptor, and the group is left out entirely when the
        // image declares none.
        if (imageSupport != null) {
            val knownVolumes = imageSupport.knownVolumes(mergedServiceDescriptor)
            if (knownVolumes.isNotEmpty()) {
                group("Volumes") {
                    knownVolumes.forEach { volume ->
                        item(ComposeServiceVolumeItem(this@ComposeServiceInspectorModel, volume))
                    }
                }
            }
        }

        if (imageSupport != null) {
            // With network_mode "host" the container uses the host's network stack, so the
            // published ports group is skipped.
            if (psi.networkMode != "host") {
                val knownPorts = imageSupport.knownPorts(mergedServiceDescriptor)
                if (knownPorts.isNotEmpty()) {
                    group("Published ports") {
                        knownPorts.forEach { port ->
                            item(ComposeServicePortItem(this@ComposeServiceInspectorModel, port))
                        }
                    }
                }
            }
        }

        group("Networking") {
            item(ComposeServiceNetworkModeItem(this@ComposeServiceInspectorModel))
            // Connected networks are only offered when this service's own model sets no network
            // mode; any value at all, not just "host", hides them.
            if (psi.networkMode == null) {
                group("Connected networks") {
                    tooltip { "Defines the networks that service containers are attached to" }
                    // The popup receives every network name in the file, and the service's current
                    // networks are read from psi inside the popup.
                    withAction("Edit") { point: RelativePoint ->
                        val allNetworks = psi.psiFile?.asComposeFile()?.getNetworkNames() ?: emptyList()
                        NetworksPopup(psi, allNetworks)
                            .show(point)
                    }
                    psi.networks.forEach { network ->
                        val networkName = network.name
                        if (networkName != null) {
                            group(networkName, false) {
                                item(ComposeServiceNetworkAliasesItem(this@ComposeServiceInspectorModel, network))
                                item(ComposeServiceNetworkPriorityItem(this@ComposeServiceInspectorModel, network))
                            }
                        }
                    }
                }
            }
        }

        // The second argument depends on whether this service's own model declares a healthcheck,
        // not the merged one.
        group("Healthcheck", psi.healthCheck != null) {
            // offer generation only when no health check command is defined in the merged model
            if (psi.merged.healthCheck?.test.isNullOrBlank() && psi.merged.healthCheck?.testList.isNullOrEmpty()) {
                // The default is computed from the unmerged descriptor, and Generate appears only
                // when the image support supplies one.
                val healthCheck = imageSupport?.defaultHealthCheck(serviceDescriptor)
                if (healthCheck != null) {
                    withAction("Generate") {
                        // The generated healthcheck is written into this service's own PSI model.
                        ComposeServiceWriter.getInstance(psi.project).updateHealthCheck(psi, healthCheck)
                    }
                }
            }
            // The healthcheck items are added whether or not Generate is offered, so every field
            // stays visible and editable.
            item(ComposeServiceHealthcheckCommandItem(this@ComposeServiceInspectorModel))
            item(ComposeServiceHealthcheckUseShellItem(this@ComposeServiceInspectorModel))
            item(ComposeServiceHealthcheckIntervalItem(this@ComposeServiceInspectorModel))
            item(ComposeServiceHealthcheckTimeoutItem(this@ComposeServiceInspectorModel))
            item(ComposeServiceHealthcheckStartPeriodItem(this@ComposeServiceInspectorModel))
            item(ComposeServiceHealthcheckStartIntervalItem(this@ComposeServiceInspectorModel))
            item(ComposeServiceHealthcheckRetriesItem(this@ComposeServiceInspectorModel))
            item(ComposeServiceHealthcheckDisableItem(this@ComposeServiceInspectorModel))
        }
    }

    /**
     * Resolution goes through the merged descriptor, so volume paths coming from merged
     * definitions are resolved too; a null result means no file was found for the path.
     */
    fun resolveVolumeFileSource(path: String): VirtualFile? {
        return mergedServiceDescriptor.resolveVolumeFileSource(path)
    }

}
