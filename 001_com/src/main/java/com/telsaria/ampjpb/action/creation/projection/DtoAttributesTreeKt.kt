@file:JvmName("DtoAttributesTreeKt")

package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi

/**
 * Reads annotations from the project of the PSI class; an attribute that is not PSI-backed, or has
 * no class or project, gives an empty map.
 */
internal fun EntityAttribute.getActualAnnotations(): Map<String, Annotation> =
    (this as? EntityAttributePsi)?.psiClass?.project?.let { project ->
        AnnotationHelper.getAttrAnnotations(project)
    } ?: emptyMap()
