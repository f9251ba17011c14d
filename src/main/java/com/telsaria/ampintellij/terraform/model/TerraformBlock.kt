/*
 * Reads and edits a terraform settings block: required version, required providers and backend.
 * Providers come from the first required_providers child block, keeping only attributes whose
 * value is an object. Each getter recomputes from the wrapped block on every access, and writes go
 * straight to that block.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclObject
import com.telsaria.ampintellij.terraform.model.hcl.getBlocks
import com.telsaria.ampintellij.terraform.model.hcl.getStringAttribute

class TerraformBlock(val hclBlock: TFHclBlock) {

    val requiredVersion: String?
        get() {
            return hclBlock.getStringAttribute("required_version")
        }

    val requiredProviders: Map<String, TFProviderRequirement>?
        get() {
            // Only the first required_providers block is read; with none, or with no attributes,
            // the result is null rather than an empty map.
            val requiredProvidersBlock = hclBlock.getBlocks("required_providers").firstOrNull() ?: return null
            val attributes = requiredProvidersBlock.attributes ?: return null
            // Attributes whose value is not an object, such as a plain version string, are dropped
            // from the map.
            return attributes.mapNotNull { (name, expression) ->
                (expression as? TFHclObject)?.let {
                    name to TFProviderRequirement(it)
                }
            }.toMap()
        }

    val backend: TFBackend?
        get() {
            // Takes the first child block whose first identifier is "backend"; null when there is
            // none.
            return hclBlock.blocks.find{ it.identifiers.getOrNull(0) == "backend" }?.let {
                TFBackend(it)
            }
        }

    /**
     * Adds to the first existing required_providers block, or creates that block when it is
     * missing.
     */
    fun addRequiredProvider(name: String, requirement: TFProviderRequirement) {
        val requiredProvidersBlock = hclBlock.getBlocks("required_providers").firstOrNull()
        if(requiredProvidersBlock != null){
            requiredProvidersBlock.setAttribute(name, requirement.tfObject)
        }else{
            hclBlock.addBlock("required_providers") {
                setAttribute(name, requirement.tfObject)
            }
        }
    }

    fun setBackend(type: String): TFBackend {
        // Removes every existing backend block first, so only the newly added one remains
        // afterward.
        hclBlock.removeBlocks { it.identifiers.getOrNull(0) == "backend" }
        return hclBlock.addBlock("backend", type).let { TFBackend(it) }
    }
}
