package com.telsaria.ampjpb.backend.ed.annotation

/**
 * Fqn resolver for classes from the javax.persistence library package.
 */
class JavaxClassFqnResolver : JavaClassFqnResolver() {
    /**
     * Classes resolve under this package.
     */
    override val prefix: String = "javax.persistence"
}
