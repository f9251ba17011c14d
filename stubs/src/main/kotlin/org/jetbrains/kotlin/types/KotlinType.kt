// Stand-in for the Kotlin plug-in's K1 KotlinType: a type by its written Kotlin name.
package org.jetbrains.kotlin.types

class KotlinType(val text: String) {
    override fun toString(): String = text
}
