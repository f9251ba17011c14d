/*
 * Decides whether a PSI element belongs to an item's property key. It handles both .properties
 * entries and nested YAML keys, which are flattened into dotted paths.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampintellij.ui.ptable.RelatedToPsiElement
import com.intellij.lang.properties.psi.Property
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import kotlin.collections.ArrayDeque

/**
 * property item with key
 */
interface PropertyPTableItem : RelatedToPsiElement {
    val propertyKey: String

    override fun isRelatedToPsiElement(psiElement: PsiElement): Boolean {
        var property = PsiTreeUtil.getParentOfType(psiElement, Property::class.java, false)
        // A .properties key is checked first, then the YAML path. If neither is found, null never
        // equals propertyKey, so the result is false.
        return (property?.key ?: (PsiTreeUtil.getParentOfType(psiElement, YAMLKeyValue::class.java, false)?.toPropertyKey()))
                .let { it == propertyKey }
    }
}

fun YAMLKeyValue.toPropertyKey() : String =
        this.path().joinToString(".")

private fun YAMLKeyValue.path() : Array<String> {
    val keys = ArrayDeque<String>()
    var keyValue: YAMLKeyValue? = this
    while (keyValue != null) {
        keys.addFirst(keyValue.keyText)
        // strict=true moves to the enclosing key rather than the current one. For example, port
        // nested under server yields "server.port".
        keyValue = PsiTreeUtil.getParentOfType(keyValue, YAMLKeyValue::class.java, true)
    }
    // Taking from the front keeps outer-to-inner order.
    return Array(keys.size) { _ -> keys.removeFirst() }
}
