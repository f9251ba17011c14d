package com.telsaria.ampjpb.backend.ed.annotation

/**
 * Fqn resolver for enums from the javax.persistence library package.
 */
class JavaxEnumFqnResolver : JavaEnumFqnResolver() {
    /**
     * Enums resolve under this package, with entries appended after the enum name.
     */
    override val prefix: String = "javax.persistence"
}
