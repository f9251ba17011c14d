// Stand-in for the Kotlin plug-in's K1 OverrideResolver.
package org.jetbrains.kotlin.resolve

import org.jetbrains.kotlin.descriptors.CallableMemberDescriptor
import org.jetbrains.kotlin.descriptors.ClassDescriptor

/**
 * getMissingImplementations always returns an empty set in this stub, unlike the Kotlin compiler's
 * resolver, which lists the abstract members the class leaves unimplemented.
 */
object OverrideResolver {
    /** Without K1 descriptors there are no members to report. */
    @JvmStatic
    fun getMissingImplementations(classDescriptor: ClassDescriptor): Set<CallableMemberDescriptor> = emptySet()
}
