/*
 * Configures the inherited Java annotation FQN resolver for Jakarta Validation constraints,
 * pairing the validation vendor with the jakarta.validation.constraints package prefix.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.JavaAnnotationFqnResolver

class JakartaValidationAnnotationFqnResolver : JavaAnnotationFqnResolver(), JakartaFqnResolver {
    override val vendor: Annotation.Vendor = Annotation.Vendor.JAVAX_JAKARTA_VALIDATION

    override val prefix: String = "jakarta.validation.constraints" //NON-NLS
}
