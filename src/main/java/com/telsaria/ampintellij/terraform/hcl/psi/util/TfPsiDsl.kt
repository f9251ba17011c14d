/*
 * Extension functions that read and edit Terraform HCL PSI trees: they find blocks by a normalized
 * name string or by their first identifier, create or rename blocks, and set or delete properties
 * in block bodies. New elements are built through TerraformPsiUtils.getInstance(project) and added
 * before an object's last child, each followed by a line break. Blocks created at file level are
 * inserted, have an HCLObjectWrapper update lambda applied to their body, and are then followed by
 * an empty line. The create-or-update helpers rename a matching block while keeping its body, and
 * they create a new block only when nothing matches.
 */
package com.telsaria.ampintellij.terraform.hcl.psi.util

import com.telsaria.ampintellij.terraform.model.hcl.TFBlockAttr
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil
import org.intellij.terraform.hcl.psi.HCLBlock
import org.intellij.terraform.hcl.psi.HCLBlockObject
import org.intellij.terraform.hcl.psi.HCLElement
import org.intellij.terraform.hcl.psi.HCLFile
import org.intellij.terraform.hcl.psi.HCLIdentifier
import org.intellij.terraform.hcl.psi.HCLObject
import org.intellij.terraform.hcl.psi.HCLStringLiteral
import org.intellij.terraform.hcl.psi.getNameElementUnquoted
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Builds HCL literal text from a value. A string is unquoted first, then its backslashes and
 * quotes are escaped, and it is wrapped in quotes. Whole numbers print without a fraction (3.0
 * gives "3", 2.5 gives "2.5"). Lists recurse element by element, and anything else, null included,
 * uses toString.
 */
fun convertToHclString(value: Any?): String {
    return when (value) {
        is String -> "\"${StringUtil.unquoteString(value).replace("\\", "\\\\").replace("\"", "\\\"")}\""
        is Number -> value.toDouble().let { if (ceil(it) == floor(it)) it.toLong().toString() else it.toString() }
        is List<*> -> value.joinToString(", ", "[", "]") { convertToHclString(it) }
        else -> value.toString()
    }
}

/**
 * An existing property keeps its key and has only its value replaced. A missing property is added
 * before the last child together with a line break.
 */
fun HCLObject.setProperty(name: String, expr: String) {
    val existingProperty = findProperty(name)
    val prop = TerraformPsiUtils.getInstance(project).generator.createProperty(name, expr)
    if (existingProperty != null) {
        prop.value?.let { existingProperty.value?.replace(it) }
    } else {
        addBefore(prop, lastChild)
        addBefore(TerraformPsiUtils.getInstance(project).createLineBreak(), lastChild)
    }
}

fun HCLObject.deleteProperty(name: String) {
    findProperty(name)?.delete()
}

/**
 * A null expression means the property is removed.
 */
fun HCLObject.setOrDeleteProperty(name: String, expr: String?) {
    if (expr != null) {
        setProperty(name, expr)
    } else {
        deleteProperty(name)
    }
}

/**
 * Block and line break both go before the last child, so repeated calls append blocks in call
 * order.
 */
fun HCLObject.createBlock(vararg nameElements: String): HCLBlock {
    val block = addBefore(TerraformPsiUtils.getInstance(project).createBlock(*nameElements), lastChild) as HCLBlock
    addBefore(TerraformPsiUtils.getInstance(project).createLineBreak(), lastChild)
    return block
}

/**
 * Matching compares normalized fqn strings, so quoting differences do not matter. Both
 * ("resource","aws","x") and a block written resource "aws" "x" normalize to the same string.
 */
fun HCLObject.findBlock(vararg nameElements: String): HCLBlock? {
    val fqn = createBlockFqn(*nameElements)
    return blockList.firstOrNull { it.fqn == fqn }
}

fun HCLObject.findBlockByIdentifier(name: String): HCLBlock? {
    return blockList.firstOrNull { it.getNameElementUnquoted(0) == name }
}

/**
 * With matchIdentifierOnly set, only the first name is compared, and an empty array yields null.
 */
fun HCLObject.findBlock(nameElements: Array<String>, matchIdentifierOnly: Boolean = false): HCLBlock? {
    return if (matchIdentifierOnly) {
        nameElements.getOrNull(0)?.let { findBlockByIdentifier(it) }
    } else {
        findBlock(*nameElements)
    }
}

/**
 * A found block is rebuilt by updateNamedElements so that its labels equal nameElements.
 */
fun HCLObject.getOrCreateBlock(nameElements: Array<String>, matchIdentifierOnly: Boolean = false): HCLBlock {
    return findBlock(nameElements, matchIdentifierOnly)?.updateNamedElements(*nameElements) ?: createBlock(*nameElements)
}

fun HCLObject.edit(update: HCLObjectWrapper.()-> Unit) {
    HCLObjectWrapper(this).update()
}

/**
 * A property whose value is a block object expands into dotted keys. For example, tags holding key
 * a yields "tags.a", and duplicates collapse in the set.
 */
fun HCLObject.getPropertiesKeys(): Set<String> {
    return propertyList.flatMap { prop ->
        when (val value = prop.value) {
            is HCLBlockObject -> value.getPropertiesKeys().map { nestedKey -> "${prop.name}.$nestedKey" }
            else -> setOf(prop.name)
        }
    }.toSet()
}

/**
 * Builds a fresh block with the given names, moves this block's body into it, and swaps it in.
 * Callers must use the returned element instead of this block.
 */
fun HCLBlock.updateNamedElements(vararg nameElements: String): HCLBlock {
    val block = TerraformPsiUtils.getInstance(project).createBlock(*nameElements)
    `object`?.let { block.`object`?.replace(it) }
    return replace(block) as HCLBlock
}

/**
 * Null when no name element can be unquoted.
 */
val HCLBlock.fqn: String?
    get() = nameElements.mapNotNull { it.unquoteNameElement() }.toTypedArray().takeIf { it.isNotEmpty() }?.let { createBlockFqn(*it) }

/**
 * The first name stays bare if it is an identifier and is quoted otherwise. Later labels are
 * quoted unless they already are, and a trailing space is always added, so ("data","x") gives data
 * "x" followed by a space.
 */
fun createBlockFqn(vararg nameElements: String): String {
    if (nameElements.isEmpty()) return ""
    val (name, nameParts) = nameElements[0] to nameElements.sliceArray(1..<nameElements.size)
    val blockName = if (!isIdentifier(name)) "\"$name\"" else name
    val type = nameParts.joinToString(" ") { str -> if (StringUtil.isQuotedString(str)) str else "\"$str\"" }.takeIf { it.isNotBlank() }
    return listOfNotNull(blockName, type).joinToString(separator = " ", postfix = " ")
}

/**
 * "my_var" passes, while "1a" and "a-b" fail.
 */
private fun isIdentifier(name: String): Boolean = "\\w+".toRegex().matches(name) && !name[0].isDigit()

fun HCLElement.unquoteNameElement(): String? = when (this) {
    is HCLIdentifier -> id.trim()
    is HCLStringLiteral -> value.trim()
    is PsiNamedElement -> name?.trim()
    else -> null
}

/**
 * Searches the whole file recursively, nested blocks included, and returns the first match in tree
 * order.
 */
fun HCLFile.findBlock(vararg nameElements: String): HCLBlock? {
    val fqn = createBlockFqn(*nameElements)
    return PsiTreeUtil.findChildrenOfType(this, HCLBlock::class.java).toList().firstOrNull { it.fqn == fqn }
}

fun HCLFile.findBlockByIdentifier(name: String): HCLBlock? {
    return PsiTreeUtil.findChildrenOfType(this, HCLBlock::class.java).toList().firstOrNull { it.getNameElementUnquoted(0) == name }
}

fun HCLFile.findBlock(nameElements: Array<String>, matchIdentifierOnly: Boolean = false): HCLBlock? {
    return if (matchIdentifierOnly) {
        nameElements.getOrNull(0)?.let { findBlockByIdentifier(it) }
    } else {
        findBlock(*nameElements)
    }
}

/**
 * Without an anchor, the block goes before the file's first child or after its last child. The
 * update runs after insertion, and then an empty line is added after the block.
 */
fun HCLFile.createBlock(nameElements: Array<String>, anchorElement: PsiElement? = null, insertBefore: Boolean = false, update: HCLObjectWrapper.() -> Unit = {}): HCLBlock {
    val block = TerraformPsiUtils.getInstance(project).createBlock(*nameElements)
    val hclBlock = if (insertBefore) {
        this.addBefore(block, anchorElement ?: this.firstChild) as HCLBlock
    } else {
        this.addAfter(block, anchorElement ?: this.lastChild) as HCLBlock
    }
    hclBlock.`object`?.edit(update)
    this.addAfter(TerraformPsiUtils.getInstance(project).createEmptyLine(), hclBlock)
    return hclBlock
}

/**
 * Nested model blocks are added through block(), and attributes are added through set with their
 * text form.
 */
fun HCLFile.createBlock(tfBlock : TFHclBlock, anchorElement: PsiElement? = null, insertBefore: Boolean = false) : HCLBlock {
    return createBlock(tfBlock.identifiers.toTypedArray(), anchorElement, insertBefore) {
        tfBlock.elements.forEach { element ->
            when(element) {
                is TFHclBlock -> block(element)
                is TFBlockAttr -> set(element.name, element.value) { it.asText() }
            }
        }
    }
}

fun HCLFile.createOrUpdateBlock(nameElements: Array<String>, matchIdentifierOnly: Boolean = false, anchorElement: PsiElement? = null, insertBefore: Boolean = false, update: HCLObjectWrapper.() -> Unit): HCLBlock {
    // The update runs on the block whether it was found or newly created.
    val block = findBlock(nameElements, matchIdentifierOnly)?.updateNamedElements(*nameElements) ?: createBlock(nameElements, anchorElement, insertBefore)
    block.`object`?.edit(update)
    return block
}
