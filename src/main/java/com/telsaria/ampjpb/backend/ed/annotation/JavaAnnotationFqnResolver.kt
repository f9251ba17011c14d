/*
 * Base resolver that builds a name from the subclass prefix, a dot, then the descriptor's string
 * form.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor

abstract class JavaAnnotationFqnResolver : VendorAnnotationFqnResolver() {
    abstract val prefix: String

    override fun resolveFqn(descriptor: AnnotationDescriptor): String {
        return "$prefix.$descriptor"
    }
}
