/*
 * Reads and changes a configuration's Terraform backend by scanning the terraform blocks of its
 * configuration files in order.
 */
package com.telsaria.ampintellij.terraform.model.utils

import com.telsaria.ampintellij.terraform.model.TFBackend
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.getOrCreateConfigurationFile
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock

/**
 * The first backend found wins; if no block declares one, TFBackend.DEFAULT is returned.
 */
fun TFConfiguration.getBackend(): TFBackend {
    return configurationFiles
            .flatMap { it.terraformBlocks }
            .mapNotNull { it.backend }
            .firstOrNull()
            ?: TFBackend.DEFAULT
}

/**
 * The first block with a backend is reused if its type matches and otherwise gets
 * setBackend(type). With no such block, a new terraform block is added to a file obtained for
 * "backend".
 */
fun TFConfiguration.updateTerraformBackend(type: String, init: TFHclBlock.() -> Unit) {
    val backend = configurationFiles
            .flatMap { it.terraformBlocks }
            .find { it.backend != null }
            ?.let {
                val existingBackend = it.backend
                if (existingBackend?.type == type) existingBackend else it.setBackend(type)
            }
            ?: run {
                this.getOrCreateConfigurationFile("backend")
                        ?.createTerraformBlock()
                        ?.setBackend(type)
                        ?: return
            }
    init(backend.hclBlock)
}
