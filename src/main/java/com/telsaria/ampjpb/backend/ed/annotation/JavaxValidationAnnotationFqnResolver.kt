package com.telsaria.ampjpb.backend.ed.annotation

/**
 * Fqn resolver for annotations from javax.validation library.
 */
class JavaxValidationAnnotationFqnResolver : JavaAnnotationFqnResolver() {
    /**
     * Validation annotations live in the constraints subpackage, not the package root.
     */
    override val vendor: Annotation.Vendor = Annotation.Vendor.JAVAX_JAKARTA_VALIDATION
    override val prefix: String = "javax.validation.constraints"
}
