/*
 * Wraps a parsed HCL file and exposes its Terraform blocks as typed views. Each getter rebuilds
 * its list from hclFile.blocks on every access, so it reflects edits made by the add methods,
 * which write straight into the shared hclFile.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.TFBlockAttr
import com.telsaria.ampintellij.terraform.model.hcl.TFBodyWithBlocks
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclFile
import com.telsaria.ampintellij.terraform.model.hcl.fullName

class TFFile(
    val hclFile: TFHclFile
) {

    val terraformBlocks
        get() = hclFile.blocks
            .filter { it.fullName() == "terraform" }
            .map { TerraformBlock(it) }

    fun createTerraformBlock(): TerraformBlock {
        // Every existing terraform block is removed first, so the new one replaces them and their
        // settings are lost.
        hclFile.removeBlocks { it.fullName() == "terraform" }
        return TerraformBlock(hclFile.addBlock("terraform"))
    }

    val providers
        get() = hclFile.blocks
            .filter { it.identifiers.getOrNull(0) == "provider" }
            .map { TFProvider.of(it) }

    fun addProvider(name: String, alias: String? = null, init: TFHclBlock.() -> Unit = {}): TFProvider {
        return TFProvider.of(hclFile.addBlock("provider", name) {
            // The alias is only set when it is non-blank, and the caller's init runs after it.
            if (!alias.isNullOrBlank()) {
                "alias".to(alias)
            }
            init()
        })
    }

    val resources: List<TFResource>
        get() = hclFile.blocks.mapNotNull { TFResource.ofSafely(it) }

    fun addResource(fullType: String, name: String, isData: Boolean = false, init: TFHclBlock.() -> Unit = {}): TFResource {
        // The first identifier chooses the kind: addResource("x_type", "b", isData = true) gives
        // the identifiers data, x_type, b.
        return TFResource.of(hclFile.addBlock(identifiers = arrayOf(if (isData) "data" else "resource", fullType, name), init = init))
    }

    fun addDataSource(fullType: String, name: String, init: TFHclBlock.() -> Unit = {}): TFResource {
        return addResource(fullType, name, isData = true, init = init)
    }

    val modules
        get() = hclFile.blocks
            .filter { it.identifiers.getOrNull(0) == "module" }
            .map { TFModule.of(it) }

    val variables
        get() = hclFile.blocks
            .filter { it.identifiers.getOrNull(0) == "variable" }
            .map { TFVariable.of(it) }

    fun addVariable(name: String, type: TFHclExpression?, sensitive: Boolean = false): TFVariable {
        return TFVariable.of(hclFile.addBlock("variable", name) {
            "type".to(type)
            "sensitive".to(if (sensitive) true else null)
        })
    }

    /**
     * Attributes from all locals blocks are merged into one map, and a repeated name keeps its
     * last entry.
     */
    val locals
        get() = hclFile.blocks
            .filter { it.fullName() == "locals" }
            .flatMap { it.elements.filterIsInstance<TFBlockAttr>() }
            .associate { it.name to TFLocal(it) }
    // locals { a = b } -> ["a" to TFLocal(a)]

    fun addLocal(name: String, expr: TFHclExpression) {
        // The first locals block is reused, and a new one is created only when none exists.
        val block = hclFile.blocks.find { it.fullName() == "locals" } ?: hclFile.addBlock("locals")
        block.setAttribute(name, expr)
    }

    val outputs
        get() = hclFile.blocks
            .filter { it.identifiers.getOrNull(0) == "output" }
            .map { TFOutput.of(it) }

    /**
     * The expression is stored as the value attribute, and unlike the other add methods nothing is
     * returned.
     */
    fun addOutput(name: String, expr: TFHclExpression) {
        hclFile.addBlock("output", name) {
            "value".to(expr)
        }
    }

    companion object {

        fun of(tfHclFile: TFHclFile): TFFile {
            return TFFile(tfHclFile)
        }

    }

}
