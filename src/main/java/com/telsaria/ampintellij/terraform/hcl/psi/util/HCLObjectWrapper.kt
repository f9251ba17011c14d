/*
 * Provides a builder-style way to write Terraform HCL objects. Blocks are created or reused, and
 * their object bodies are edited through nested update lambdas. Properties are set from plain
 * values, raw strings or model objects. A dotted property name walks through nested object
 * properties and creates them as needed, and a null value removes the property. Model blocks
 * (TFHclBlock) are written recursively.
 */
package com.telsaria.ampintellij.terraform.hcl.psi.util

import com.telsaria.ampintellij.terraform.model.hcl.TFBlockAttr
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclObject
import org.intellij.terraform.hcl.psi.HCLBlock
import org.intellij.terraform.hcl.psi.HCLObject

class HCLObjectWrapper(private val hclObject: HCLObject) {

    /**
     * If the created block has no object body, update never runs and the call returns null.
     */
    fun block(nameElements: Array<String>, update: HCLObjectWrapper.() -> Unit) =
            hclObject.createBlock(*nameElements).`object`?.let { it.edit(update) }

    fun block(tfBlock: TFHclBlock) {
        // Elements are written in list order. Nested TFHclBlock elements recurse into child
        // blocks, attributes are written as their text form, and any other element type is
        // skipped.
        block(tfBlock.identifiers.toTypedArray()) {
            tfBlock.elements.forEach { element ->
                when (element) {
                    is TFHclBlock -> block(element)
                    is TFBlockAttr -> set(element.name, element.value) { it.asText() }
                }
            }
        }
    }

    fun editBlock(nameElements: Array<String>, matchIdentifierOnly: Boolean = false, replaceContent: Boolean = false,
                  update: HCLObjectWrapper.() -> Unit) {
        // With replaceContent an existing block is swapped for an empty one before editing
        val block = if (replaceContent) {
            // If no matching block exists, or the replacement is not an HCLBlock, a new block is
            // created in this object instead.
            val oldBlock = hclObject.findBlock(nameElements, matchIdentifierOnly = matchIdentifierOnly)
            oldBlock
                    ?.replace(TerraformPsiUtils.getInstance(hclObject.project).createBlock(*nameElements)) as? HCLBlock
                    ?: hclObject.createBlock(*nameElements)
        } else {
            hclObject.getOrCreateBlock(nameElements, matchIdentifierOnly = matchIdentifierOnly)
        }
        block.`object`?.let { it.edit(update) }
    }

    private fun objectProperty(name: String, update: HCLObjectWrapper.() -> Unit) {
        // A missing property, or one whose value is not an object, is first overwritten with an
        // empty object. This makes sure the lookup below finds an object to edit.
        if (hclObject.findProperty(name)?.value !is HCLObject) hclObject.setProperty(name, "{}")
        val value = hclObject.findProperty(name)?.value
        (value as? HCLObject ?: return).edit(update)
    }

    infix fun String.toObject(update: HCLObjectWrapper.() -> Unit) = objectProperty(this, update)

    infix fun String.to(tfObject: TFHclObject) = set(this, tfObject) { tfObject.asText() }

    infix fun String.toExpr(value: String?) = set(this, value)

    /**
     * Values pass through convertToHclString, while toExpr writes the string through toString
     * unchanged.
     */
    infix fun String.to(value: Any?) = set(this, value) { convertToHclString(it) }

    fun <T : Any> set(name: String, value: T?, transform: (T) -> String = { it.toString() }) {
        // The name is split at the first dot. For example, "a.b.c" edits object property a, then
        // b, and then sets c.
        if (name.contains('.')) {
            objectProperty(name.substringBefore('.')) { set(name.substringAfter('.'), value, transform) }
        } else {
            setProperty(name, value, transform)
        }
    }

    private fun <T : Any> setProperty(name: String, value: T?, transform: (T) -> String = { it.toString() }) {
        // Null deletes the property rather than writing it, so assigning null clears an existing
        // setting.
        if (value == null) {
            hclObject.deleteProperty(name)
        } else {
            hclObject.setProperty(name, transform(value))
        }
    }

}
