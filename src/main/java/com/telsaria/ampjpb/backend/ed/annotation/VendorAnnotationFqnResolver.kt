/*
 * Base for resolvers tied to one vendor: only descriptors whose vendor equals this resolver's
 * vendor are accepted.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor

abstract class VendorAnnotationFqnResolver : AnnotationFqnResolver() {

    abstract val vendor: Annotation.Vendor

    override fun isAcceptable(descriptor: AnnotationDescriptor) = descriptor.vendor == this.vendor
}
