/*
 * Builds enum entry names by appending a dot and the entry to the enum name from inherited
 * resolveFqn.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.EnumDescriptor

/**
 * Fqn resolver for enums from java.
 */
abstract class JavaEnumFqnResolver : JavaClassFqnResolver(), EnumFqnResolver {
    override fun resolveEnumEntryFqn(enumDescriptor: EnumDescriptor, entry: String): String =
        "${resolveFqn(enumDescriptor)}.${entry}"
}
