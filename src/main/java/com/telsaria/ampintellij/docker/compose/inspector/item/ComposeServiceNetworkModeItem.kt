/*
 * Edits a compose service's network mode as an options row. getOptions lists none, unset (null)
 * and host, followed by one service:<name> entry for each other service in the same file.
 * calculatePresentationText turns each option into a label, and setValue_ writes the choice
 * through ComposeServiceWriter. The list of service names is cached on the PSI file, so it is
 * rebuilt only after that file changes.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

class ComposeServiceNetworkModeItem(
    model: ComposeServiceInspectorModel
) : OptionsComposePTableItem<ComposeServiceInspectorModel, String>(model.project, model) {
    override fun getName() = "Mode"

    override fun getTooltipText() =
        "Service container's network mode. When set, the networks attribute is not allowed"

    override fun getOptions(): LinkedHashSet<String?> {
        // The null entry stands for network_mode being unset. linkedSetOf keeps this order, so the
        // built-in choices come before the service choices.
        val defaultOptions = linkedSetOf("none", null, "host")
        val servicesOptions = getServiceOptions()
        // The set union drops duplicates, and the LinkedHashSet keeps insertion order.
        return (defaultOptions + servicesOptions).toCollection(LinkedHashSet())
    }

    private fun getServiceOptions(): Array<String> {
        val psiFile = model.psiFile ?: return emptyArray()
        // The cached value depends on psiFile itself, so any edit to the file invalidates the list
        // of names.
        val allServices = CachedValuesManager.getCachedValue(psiFile) {
            val allServices = psiFile.asComposeFile()?.getServiceNames() ?: emptyList()
            CachedValueProvider.Result.create(
                allServices,
                psiFile
            )
        }
        // The edited service is removed so it is never offered as its own source. For example,
        // services web and db, seen from web, give only service:db.
        val services = allServices.minus(model.psi.name)
        return services.mapNotNull { "service:$it" }.toTypedArray()
    }

    override fun calculatePresentationText(value: String?): String {
        // Any other value is labelled with the service: prefix stripped. substringAfter returns
        // the whole string when the prefix is missing.
        return when (value) {
            null -> "Use Docker networking"
            "none" -> "No networking"
            "host" -> "Use host networking"
            else -> "Connect to \"${value.substringAfter("service:")}\" service"
        }
    }

    override fun doGetValue(): String? {
        return model.psi.networkMode
    }

    override fun getDefaultValue(): String? {
        return null
    }

    override fun setValue_(value: String?) {
        ComposeServiceWriter.getInstance(project).updateComposeService(model.psi) {
            networkMode = value
            // a network mode excludes explicit networks
            if (networkMode != null) {
                networks = arrayListOf()
            }
            // host networking needs no port mappings
            if (networkMode == "host") {
                ports = arrayListOf()
            }
        }
    }
}
