package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.JavaAnnotationFqnResolver

/**
 * Resolves Bean Validation constraint names against jakarta.validation.constraints, tagged with
 * the validation vendor.
 */
class JakartaValidationAnnotationFqnResolver : JavaAnnotationFqnResolver(), JakartaFqnResolver {
    override fun getVendor(): Annotation.Vendor {
        return Annotation.Vendor.JAVAX_JAKARTA_VALIDATION
    }

    override fun getPrefix(): String {
        return "jakarta.validation.constraints" //NON-NLS
    }
}
