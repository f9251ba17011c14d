package com.telsaria.ampjpb.backend.ed.annotation

/**
 * Fqn resolver for annotations from javax.persistence library.
 */
class JavaxPersistenceAnnotationFqnResolver : JavaAnnotationFqnResolver() {
    /**
     * The vendor and prefix together decide which annotations this resolver names.
     */
    override val vendor: Annotation.Vendor = Annotation.Vendor.JAVAX_JAKARTA_PERSISTENCE
    override val prefix: String = "javax.persistence"
}
