/*
 * Wraps an HCL block's PSI as a model block: the identifiers come from the block's name elements,
 * and the body comes from its object. The nested Body reads properties and child blocks inside
 * read actions, turning each child into a model wrapper through the parse extensions. It changes
 * the PSI only inside write actions. Removal is split into two steps: a read pass that picks the
 * blocks, then a write pass that deletes them.
 */
package com.telsaria.ampintellij.terraform.hcl.psi

import com.telsaria.ampintellij.terraform.hcl.psi.util.createBlock
import com.telsaria.ampintellij.terraform.hcl.psi.util.setOrDeleteProperty
import com.telsaria.ampintellij.terraform.model.hcl.TFBlockBody
import com.telsaria.ampintellij.terraform.model.hcl.TFBlockBodyElement
import com.telsaria.ampintellij.terraform.model.hcl.TFBlockBodyMutable
import com.telsaria.ampintellij.terraform.model.hcl.TFElementPsi
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.psi.PsiNamedElement
import org.intellij.terraform.hcl.psi.HCLBlock
import org.intellij.terraform.hcl.psi.HCLIdentifier
import org.intellij.terraform.hcl.psi.HCLObject
import org.intellij.terraform.hcl.psi.HCLStringLiteral

class TFHclBlockPsi private constructor(psi: HCLBlock) : TFElementPsi<HCLBlock>(psi), TFHclBlock {

    // Body related stuff

    private val myBlockBody: TFBlockBody
        get() = readActionCached("body") {
            // If the block has no object, or the cached read yields null, a fresh
            // TFBlockBodyMutable is returned instead of a PSI-backed Body.
            it.`object`?.let { Body.of(it) }
        } ?: TFBlockBodyMutable()

    override val identifiers: List<String>
        get() = readActionCached("identifiers") {
            // Each name element is turned into text by the first branch that matches its type, and
            // is then trimmed; elements that fit no branch, or named elements without a name, are
            // dropped.
            it.nameElements.mapNotNull { element ->
                when (element) {
                    is HCLIdentifier -> element.id.trim()
                    is HCLStringLiteral -> element.value.trim()
                    is PsiNamedElement -> element.name?.trim()
                    else -> null
                }
            }
        } ?: emptyList()

    override val body: TFBlockBody
        get() = myBlockBody

    class Body private constructor(psi: HCLObject) : TFElementPsi<HCLObject>(psi), TFBlockBody {

        override val elements: List<TFBlockBodyElement>
            get() = readActionCached("elements") {
                // Attributes come first and nested blocks after, so the list is not in source
                // order; a property for which TFBlockAttrPsi.of returns null is left out.
                it.propertyList.mapNotNull { TFBlockAttrPsi.of(it) } + blocks
            } ?: emptyList()

        override val attributes: Map<String, TFHclExpression>
            get() = readActionCached("attributes") {
                // Properties without a value are skipped; when a name repeats, toMap keeps the
                // last property with that name.
                it.propertyList.mapNotNull { prop -> prop.value?.parse()?.let { Pair(prop.name, it) } }.toMap()
            } ?: emptyMap()

        /**
         * The PSI and the name are passed as separate arguments to the cached read; a missing
         * property or a property without a value gives null.
         */
        override fun getAttribute(name: String): TFHclExpression? = readActionCached(psi, "attribute", name) { obj, n ->
            obj.findProperty(n)?.value?.parse()
        }

        /**
         * A null value is passed on as null text.
         */
        override fun setAttribute(name: String, value: TFHclExpression?) {
            runWriteAction {
                psi.setOrDeleteProperty(name, value?.asText())
            }
        }

        override val blocks: List<TFHclBlock>
            get() = readActionCached("blocks") { it.blockList.map { b -> b.parse() } } ?: emptyList()

        /**
         * init runs inside the same write action that created the block, so its changes to the new
         * block happen within that action; the block is returned after init.
         */
        override fun addBlock(vararg identifiers: String, init: TFHclBlock.() -> Unit): TFHclBlock {
            return runWriteAction {
                val blockPsi = psi.createBlock(*identifiers)
                val tfBlock = blockPsi.parse()
                init(tfBlock)
                tfBlock
            }
        }

        /**
         * The condition is evaluated only under the read action, and the matches are collected
         * first; the deletes then run together in one write action, so the list is fixed before
         * any element is removed.
         */
        override fun removeBlocks(condition: (TFHclBlock) -> Boolean) {
            val blocksToRemove = runReadAction {
                psi.blockList.filter { condition(it.parse()) }
            }
            runWriteAction {
                blocksToRemove.forEach { it.delete() }
            }
        }

        companion object {
            fun of(psi: HCLObject): Body = Body(psi)
        }
    }

    companion object {
        /**
         * Construction goes through of, with the private constructor as the factory.
         */
        fun of(psi: HCLBlock): TFHclBlockPsi = of(psi) { TFHclBlockPsi(it) }
    }

}
