/*
 * Configures the inherited Java annotation FQN resolver for the Jakarta Persistence vendor,
 * resolving annotation names under the jakarta.persistence package prefix.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.JavaAnnotationFqnResolver

class JakartaPersistenceAnnotationFqnResolver : JavaAnnotationFqnResolver(), JakartaFqnResolver {
    override val vendor: Annotation.Vendor = Annotation.Vendor.JAVAX_JAKARTA_PERSISTENCE

    override val prefix: String = "jakarta.persistence"


}
