/*
 * Resolver for one family of descriptors: isAcceptable says whether it handles a descriptor,
 * resolveFqn returns the qualified name.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.FqnDescriptor

interface FqnResolver<T : FqnDescriptor> {
    fun resolveFqn(descriptor: T): String
    fun isAcceptable(descriptor: T): Boolean
}
