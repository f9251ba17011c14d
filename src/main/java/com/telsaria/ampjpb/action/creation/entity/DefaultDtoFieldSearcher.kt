/*
 * Finds, for a member on one side of a DTO/entity mapping, the member with the same name on the
 * other class. A candidate is accepted when its type is assignable from the source type, when both
 * sides are associations that map to the same entity, or when the entity side is a Spring Data
 * JDBC AggregateReference. Both public entry points delegate to one lookup and differ only in
 * MappingDirection, which decides which member counts as the entity side. If no field matches and
 * the target is an interface, a getter named after the field is tried instead. Association checks
 * resolve a DTO type to its entity through EntityDtoService and cache that result per member until
 * the next PSI change.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.reference.getFieldsAndRecordsNoLightCheck
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.getType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.PropertyUtil
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiUtil

class DefaultDtoFieldSearcher(val project: Project) : DtoFieldSearcherEp {

    private val cacheManager = CachedValuesManager.getManager(project)
    private val dtoService = EntityDtoService.getInstance(project)

    private fun getFieldWithTheSameTypeAndName(
        toClass: PsiClass,
        fromField: PsiMember,
        direction: MappingDirection
    ): List<PsiMember> {
        // Members without a resolvable type or name cannot be matched, so the result is an empty
        // list, not an exception.
        val type = fromField.getType() ?: return emptyList()
        val fieldName = fromField.name ?: return emptyList()

        // The target type is rebuilt through Fqn in the context of the target member and class,
        // falling back to the raw type; a member with no type at all is skipped, and the search
        // goes on with the next member.
        val field = toClass.getFieldsAndRecordsNoLightCheck().firstOrNull { toClassField ->
            val toClassFieldType = toClassField.getType()
                ?.let { Fqn.ofType(it, toClassField, toClass) }
                ?.toPsiType(project) ?: toClassField.getType() ?: return@firstOrNull false
            // Only the first member whose name matches and that passes any of the three checks is
            // returned, so the list holds at most one element.
            toClassField.name == fieldName
                    && (toClassFieldType.isAssignableFrom(type)
                    || areAssociationFieldsEquivalents(fromField, toClassField, direction)
                    || isAggregateReference(fromField, toClassField, direction)
                    )
        }
        if (field != null) return listOf(field)

        // Interfaces such as projections expose properties as getters: for a field named price the
        // expected name is getPrice. Its return type goes through the assignability or association
        // check, but not the aggregate reference check.
        if (toClass.isInterface) {
            val getterName = PropertyUtil.suggestGetterName(fieldName, null, null)
            val method = toClass.allMethods.firstOrNull { method ->
                method.name == getterName
                        && (method.getType()?.isAssignableFrom(type) == true || areAssociationFieldsEquivalents(fromField, method, direction))
            }
            if (method != null) return listOf(method)
        }
        return emptyList()
    }

    private fun isAggregateReference(fromMember: PsiMember, toMember: PsiMember, direction: MappingDirection): Boolean {
        // The entity side is the target member when mapping to the entity and the source member
        // otherwise; only that member's type is tested against AggregateReference.
        val psiMember = if (direction == MappingDirection.TO_ENTITY) toMember else fromMember
        val entityFieldClass = PsiUtil.resolveClassInClassTypeOnly(psiMember.getType()) ?: return false
        // Returns false when the Spring Data JDBC class cannot be found among the project's
        // libraries.
        val aggregateReferenceClass = project.findLibraryClass("org.springframework.data.jdbc.core.mapping.AggregateReference"
        ) ?: return false
        // With checkDeep set to true, indirect subtypes of AggregateReference count as well.
        return InheritanceUtil.isInheritorOrSelf(entityFieldClass, aggregateReferenceClass, true)
    }

    override fun getEntityFields(dtoClass: PsiClass, entityClass: PsiClass, dtoField: PsiMember): List<PsiMember> {
        return getFieldWithTheSameTypeAndName(entityClass, dtoField, MappingDirection.TO_ENTITY)
    }

    override fun getDtoFields(entityClass: PsiClass, dtoClass: PsiClass, field: PsiField): List<PsiMember> {
        return getFieldWithTheSameTypeAndName(dtoClass, field, MappingDirection.FROM_ENTITY)
    }

    private fun areAssociationFieldsEquivalents(
        dtoField: PsiMember,
        entityField: PsiMember,
        direction: MappingDirection
    ): Boolean {
        // Orders the pair so that fromField is always the DTO-side member, whose type names a DTO
        // directly or as its single type argument, and toField is the entity-side member whose
        // type must match.
        val (fromField, toField) = if (direction == MappingDirection.TO_ENTITY) {
            Pair(dtoField, entityField)
        } else {
            Pair(entityField, dtoField)
        }
        val (entityClass, wrapperClass) = getEntityAndWrapperClasses(fromField) ?: return false
        val fieldType = toField.getType() as? PsiClassReferenceType ?: return false
        val fieldClass = fieldType.resolve() ?: return false
        // Direct DTO reference: the entity member's class must be the mapped entity or one of its
        // supertypes, so a field of type OwnerDto matches an entity field of type Owner.
        if (wrapperClass == null) {
            return InheritanceUtil.isInheritorOrSelf(entityClass, fieldClass, true)
        }

        // Wrapped reference such as List<OwnerDto>: the entity member's raw class must be a
        // supertype of the wrapper, and its first type argument a supertype of the mapped entity.
        // Collection<Owner> therefore matches, while Set<Owner> does not.
        val genericsClass = (fieldType.parameters.firstOrNull() as? PsiClassReferenceType)
            ?.resolve() ?: return false
        return InheritanceUtil.isInheritorOrSelf(wrapperClass, fieldClass, true)
                && InheritanceUtil.isInheritorOrSelf(entityClass, genericsClass, true)
    }

    private fun getEntityAndWrapperClasses(psiField: PsiMember): Pair<PsiClass, PsiClass?>? {
        // The result is cached per member and dropped on any PSI change; null results are cached
        // too, so repeated misses don't repeat the DTO-to-entity lookup.
        return cacheManager.getCachedValue(psiField) {
            val emptyResult = CachedValueProvider.Result.create<Pair<PsiClass, PsiClass?>?>(null, PsiModificationTracker.MODIFICATION_COUNT)

            val psiClassReferenceType = psiField.getType() as? PsiClassReferenceType
                ?: return@getCachedValue emptyResult
            // Only non-generic types and types with exactly one type argument are handled; Map<K,
            // V> and other types with several arguments yield null.
            val (entityClass, wrapperClass) = when (psiClassReferenceType.parameterCount) {
                0 -> {
                    val psiClass = psiClassReferenceType.resolve()
                        ?: return@getCachedValue emptyResult
                    val entityClass = dtoService.findEntityByDtoClass(psiClass)
                        ?: return@getCachedValue emptyResult
                    // A null wrapper marks a direct DTO reference for the caller.
                    entityClass to null
                }
                1 -> {
                    val firstParameter = psiClassReferenceType.parameters.first() as? PsiClassReferenceType
                        ?: return@getCachedValue emptyResult
                    val psiClass = firstParameter.resolve()
                        ?: return@getCachedValue emptyResult
                    val entityClass = dtoService.findEntityByDtoClass(psiClass)
                        ?: return@getCachedValue emptyResult
                    val wrapperClass = psiClassReferenceType.resolve() ?: return@getCachedValue emptyResult
                    entityClass to wrapperClass
                }
                else -> return@getCachedValue emptyResult
            }
            CachedValueProvider.Result.create<Pair<PsiClass, PsiClass?>?>(entityClass to wrapperClass, PsiModificationTracker.MODIFICATION_COUNT)
        }
    }
}
