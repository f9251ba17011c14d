@file:JvmName("PropertyPTableItemKt")

package com.telsaria.ampsbb.inspector.items

import com.intellij.psi.util.PsiTreeUtil
import kotlin.collections.ArrayDeque
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * Nested YAML keys become a dotted name, e.g. server: port: gives "server.port".
 */
fun YAMLKeyValue.toPropertyKey() : String =
        this.path().joinToString(".")

private fun YAMLKeyValue.path() : Array<String> {
    val keys = ArrayDeque<String>()
    var keyValue: YAMLKeyValue? = this
    while (keyValue != null) {
        keys.addFirst(keyValue.keyText)
        // Strict search skips this key itself, so each step climbs to the enclosing key, root
        // last.
        keyValue = PsiTreeUtil.getParentOfType(keyValue, YAMLKeyValue::class.java, true)
    }
    // Keys were added at the front, so the array runs from root key to leaf.
    return Array(keys.size) { _ -> keys.removeFirst() }
}
