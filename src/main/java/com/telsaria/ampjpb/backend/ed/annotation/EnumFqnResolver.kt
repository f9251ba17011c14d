/*
 * Extends class FQN resolution with resolving one enum entry from its descriptor and entry name.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.EnumDescriptor

interface EnumFqnResolver : ClassFqnResolver {
    fun resolveEnumEntryFqn(enumDescriptor: EnumDescriptor, entry: String): String
}
