package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.EnumDescriptor

/**
 * Fqn resolver for enums from java.
 */
abstract class JavaEnumFqnResolver : JavaClassFqnResolver(), EnumFqnResolver {
    /**
     * The entry is appended to the enum's own fqn.
     */
    override fun resolveEnumEntryFqn(enum: EnumDescriptor, entry: String): String =
        "${resolveFqn(enum)}.${entry}"
}
