/*
 * Extension functions on TFConfiguration that find, declare and add Terraform providers and their
 * requirements. Local provider names come from providerRequirements by matching the source.
 * addProvider reuses a name found that way, or first registers a requirement built from the bean
 * and then uses the bean's name, before writing the provider block into the named file. Lookups by
 * name, ref or resource return the first match, in file or list order.
 */
package com.telsaria.ampintellij.terraform.model.utils

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.TFProviderRequirement
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.getOrCreateConfigurationFile
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.matchesProvider
import com.telsaria.ampintellij.terraform.providers.TerraformProviderBean

fun TFConfiguration.findProviderRequirements(providerName: String): TFProviderRequirement? = providerRequirements[providerName]

fun TFConfiguration.addProviderRequirement(name: String, requirement: TFProviderRequirement) {
    // Prefer a block with required providers, then one with a required version, else create a new block
    val terraformBlock = configurationFiles.firstNotNullOfOrNull {
        it.terraformBlocks.firstOrNull { block -> block.requiredProviders != null } } ?:
        configurationFiles.firstNotNullOfOrNull {
            it.terraformBlocks.firstOrNull { block -> block.requiredVersion != null }
        } ?:
        getOrCreateConfigurationFile("terraform")?.createTerraformBlock()
        ?: return
    terraformBlock.addRequiredProvider(name, requirement)
}

fun TFConfiguration.addProviderRequirement(epBean: TerraformProviderBean) {
    addProviderRequirement(epBean.name, TFProviderRequirement.create(epBean.source, epBean.versionConstraint))
}

/**
 * If several requirements share one source, the first key in the map's iteration order wins; null
 * when none match.
 */
fun TFConfiguration.findProviderName(providerSource: String): String? =
        providerRequirements.filterValues { it.source == providerSource }.keys.firstOrNull()

fun TFConfiguration.findProviderName(providerSource: String, default: String) = findProviderName(providerSource) ?: default

fun TFConfiguration.getProvidersByName(providerName: String) = providers.filter { it.name == providerName }

/**
 * Scans files in order and returns the first provider whose ref matches, or null.
 */
fun TFConfiguration.getProviderByRef(ref: String) = configurationFiles.mapNotNull {
    it.providers.firstOrNull{ p -> p.ref == ref }
}.firstOrNull()

fun TFConfiguration.addProvider(epBean: TerraformProviderBean,
                                alias: String? = null,
                                fileName: String,
                                init: TFHclBlock.() -> Unit = {}): TFProvider? {
    // let runs addProviderRequirement only for its side effect and yields epBean.name, so the name
    // is the bean's even if no block could be found or created; an existing requirement with the
    // same source keeps its own name.
    val providerName = findProviderName(epBean.source) ?: addProviderRequirement(epBean).let { epBean.name }
    // Returns null when the file cannot be obtained, but any requirement added above stays in
    // place.
    return getOrCreateConfigurationFile(fileName)?.addProvider(providerName, alias, init)
}

fun TFConfiguration.findProviderForResource(resource: TFResource) = providers.firstOrNull { resource.matchesProvider(it) }
