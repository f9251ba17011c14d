/*
 * Finds, for a field on one side of a MapStruct mapping, the matching fields on the other side by
 * reading the mapping annotations on mapper methods. Both public lookups pass into
 * getRelatedFields, which differs only by direction. It gathers the mapper models for the starting
 * class and keeps those that map the opposite way. getFieldFromMappings then matches the field
 * name in each annotation and resolves the paired attribute as a dotted path through
 * findFieldRecursive.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.reference.getFieldsAndRecordsNoLightCheck
import com.telsaria.ampjpb.util.findAnnotations
import com.telsaria.ampjpb.util.getType
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.search.GlobalSearchScope

class MapStructDtoFieldSearcher(val project: Project) : DtoFieldSearcherEp {

    private fun getRelatedFields(
        fromClass: PsiClass,
        toClass: PsiClass, field: PsiMember,
        direction: MappingDirection
    ): List<PsiMember> {
        // Without MapStruct in the project no mapper can link the two classes, so nothing is
        // returned.
        if (!MapStructUtil.isMapStructProject(project)) return emptyList()

        val mappingMethods = when (direction) {
            MappingDirection.TO_ENTITY -> MapStructUtil.getMappersForDto(
                fromClass,
                GlobalSearchScope.allScope(project)
            )

            MappingDirection.FROM_ENTITY -> MapStructUtil.getMappersForEntity(
                fromClass,
                GlobalSearchScope.allScope(project)
            )
        }
        val inverseDirection = direction.inverse()
        val fieldName = field.name ?: return emptyList()
        // Example: for TO_ENTITY the FROM_ENTITY methods are scanned; their @Mapping target names
        // the starting field and their source names the field looked up in toClass.
        return mappingMethods
            .filter { it.direction == inverseDirection }
            .flatMap { getFieldFromMappings(it, mappingMethods, toClass, fieldName, direction) }
    }

    override fun getEntityFields(dtoClass: PsiClass, entityClass: PsiClass, dtoField: PsiMember): List<PsiMember> {
        return getRelatedFields(dtoClass, entityClass, dtoField, MappingDirection.TO_ENTITY)
    }

    override fun getDtoFields(entityClass: PsiClass, dtoClass: PsiClass, field: PsiField): List<PsiMember> {
        return getRelatedFields(entityClass, dtoClass, field, MappingDirection.FROM_ENTITY)
    }

    private fun getFieldFromMappings(
        model: EntityDtoModel,
        allMappings: List<EntityDtoModel>,
        psiClass: PsiClass,
        fieldName: String,
        direction: MappingDirection
    ): List<PsiMember> {
        var isInversed = false
        // With @InheritInverseConfiguration the mappings come from the opposite method, so source and target swap
        val mappings = getMappingAnnotations(model).ifEmpty {
            if (model.method?.hasAnnotation("org.mapstruct.InheritInverseConfiguration") == true) {
                isInversed = true
                // The first method mapping in the requested direction supplies the inherited
                // annotations; if there is none, the list stays empty.
                allMappings
                    .find { it.direction == direction }
                    ?.let { getMappingAnnotations(it) }
                    ?: emptyList()
            } else {
                emptyList()
            }
        }
        // Normally target is matched against fieldName and source is resolved; for inherited
        // mappings the two roles swap.
        val (prop, nameProp) = if (isInversed) ("target" to "source") else ("source" to "target")
        return mappings
            .filter {
                val nameValue = StudioAnnotationUtil.getStringAttributeValue(it, nameProp, null)
                // A nested name such as "address.city" still counts for field "address", while
                // "addressLine" does not, because the dot is required.
                nameValue == fieldName || (nameValue?.startsWith(fieldName + ".") ?: false)
            }
            .mapNotNull { AnnotationUtil.getDeclaredStringAttributeValue(it, prop) }
            .mapNotNull { findFieldRecursive(it, psiClass) }
    }

    private fun getMappingAnnotations(model: EntityDtoModel): List<PsiAnnotation> {
        val modelMethod = model.method ?: return emptyList()
        // Direct @Mapping annotations take precedence; the @Mappings container is read only when
        // none are present.
        modelMethod.findAnnotations("org.mapstruct.Mapping")
            .takeIf { it.isNotEmpty() }
            ?.let { return it }
        return modelMethod.getAnnotation("org.mapstruct.Mappings")
            ?.let {
                StudioAnnotationUtil.getArrayValueAnnotations(it, "value").toList()
            } ?: emptyList()
    }

    // Resolves a dotted property path through the types of nested fields
    private fun findFieldRecursive(path: String, psiClass: PsiClass): PsiMember? {
        // Example: for "address.city", field address is found, its class type is resolved, and
        // city is then looked up there; a missing field or a non-class type yields null.
        val fieldName = path.substringBefore(".")
        val field = psiClass.getFieldsAndRecordsNoLightCheck().firstOrNull { it.name == fieldName }
        return if (fieldName == path) {
            field
        } else {
            field?.getType()?.let {
                (it as? PsiClassReferenceType)?.resolve()?.let { resolved ->
                    findFieldRecursive(path.substringAfter("."), resolved)
                }
            }
        }
    }
}
