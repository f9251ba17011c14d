/*
 * Constants and a check for recognising persistence.xml files and lifecycle callback annotations.
 * Both collections are exposed to Java as static fields through @JvmField.
 */
package com.telsaria.ampjpb.util

import com.intellij.psi.xml.XmlFile

/** Facts of the Java Persistence API: persistence.xml namespaces and the entity lifecycle callbacks. */
object JavaPersistence {
    /** The namespaces of persistence.xml: Java EE 5-7, Java EE 8, Jakarta EE. */
    @JvmField
    val PERSISTENCE_NAMESPACES: List<String> = listOf(
        "http://java.sun.com/xml/ns/persistence",
        "http://xmlns.jcp.org/xml/ns/persistence",
        "https://jakarta.ee/xml/ns/persistence",
    )

    /** Simple names of the entity lifecycle callback annotations. */
    @JvmField
    val POST_PRE_CONSTRUCT_ANNOTATIONS: Set<String> = setOf(
        "PrePersist", "PostPersist", "PreRemove", "PostRemove", "PreUpdate", "PostUpdate", "PostLoad",
    )

    /** Whether the file is a persistence.xml: its root tag is "persistence" in one of the namespaces. */
    @JvmStatic
    fun isPersistence(file: XmlFile): Boolean {
        // A file without a root tag is not a persistence file.
        val root = file.rootTag ?: return false
        // Both tests must pass; a persistence root tag with any other namespace returns false.
        return root.localName == "persistence" && root.namespace in PERSISTENCE_NAMESPACES
    }
}
