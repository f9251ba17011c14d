/*
 * Models a tree of Helm values keys in which each node links to its parent and keeps its children
 * by key name, so full names come from walking up and leaves from walking down. forPath builds a
 * one-branch chain, copy clones a subtree under a new parent, and flatten collects the childless
 * nodes.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

class HelmProperty(
    var name: String,
    var parent: HelmProperty? = null,
    val defaultValue: String? = null,
    var type: Type = Type.STRING,
    var properties: MutableMap<String, HelmProperty> = mutableMapOf()
) {

    val fqn: String
        get() {
            // Recurses up the parents, so node b under a yields "a.b".
            val parentVal = parent
            val parentName: String = if (parentVal != null) {
                "${parentVal.fqn}."
            } else {
                ""
            }
            return "$parentName${name}"
        }

    val fqnList: List<String>
        get() {
            val parentVal = parent
            val parentName: List<String> = parentVal?.fqnList ?: emptyList()
            return parentName + name
        }

    companion object {
        /**
         * For ["a","b"] this returns b, whose parent a holds it in properties; an empty path gives
         * null.
         */
        fun forPath(path: List<String>): HelmProperty? {
            val myPath = path.toMutableList()
            var current: HelmProperty? = null
            while (myPath.isNotEmpty()) {
                val next = HelmProperty(myPath[0], current)
                current?.properties?.set(myPath[0], next)
                current = next
                myPath.removeAt(0)
            }
            return current
        }
    }

    fun copy(newParent: HelmProperty? = null): HelmProperty {
        return HelmProperty(name, newParent, defaultValue, type).apply {
            // Each child is copied with the new node as its parent, so the clone shares no child
            // objects with the source.
            this.properties = this@HelmProperty.properties
                .mapValues { it.value.copy(this) }
                .toMutableMap()
        }
    }

    fun flatten(): List<HelmProperty> {
        val result = mutableListOf<HelmProperty>()
        if (properties.isEmpty()) {
            result.add(this)
        }
        result.addAll(properties.flatMap { it.value.flatten() })
        return result
    }

    enum class Type {
        BOOLEAN, OBJECT, ARRAY, NUMBER, STRING, INTEGER
    }
}
