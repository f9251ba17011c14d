/*
 * Accepts only JAVAX_JAKARTA_PERSISTENCE descriptors and names them by joining the subclass's
 * prefix and the descriptor with a dot.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.ClassFqnDescriptor

/**
 * Fqn resolver for classes from java.
 */
abstract class JavaClassFqnResolver : ClassFqnResolver {
    abstract val prefix:String

    override fun isAcceptable(descriptor: ClassFqnDescriptor): Boolean =
        descriptor.vendor == Annotation.Vendor.JAVAX_JAKARTA_PERSISTENCE

    /**
     * The descriptor's toString supplies the part after the prefix.
     */
    override fun resolveFqn(descriptor: ClassFqnDescriptor): String = "$prefix.${descriptor}"
}
