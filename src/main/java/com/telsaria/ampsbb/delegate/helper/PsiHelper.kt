/*
 * Helpers for PSI types in entity/DTO mapping: they resolve a type to a valid entity model, detect
 * Optional, collect the mappings of an existing mapper, and rebuild generic or wrapper types with
 * the project's element factory. The extension functions do the work, and the @JvmName functions
 * below only forward their first argument as the receiver. The object keeps no state. Wrapper
 * replacement by name looks the new class up in library scope only, and it returns the original
 * type whenever the name does not match or the class is not found.
 */
package com.telsaria.ampsbb.delegate.helper

import com.telsaria.ampintellij.util.CommonClassFqn
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.action.creation.entity.EntityDtoModel
import com.telsaria.ampjpb.action.creation.entity.MappingDirection
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.unwrapType
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.impl.LibraryScopeCache
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType

object PsiHelper {

    fun PsiType.getEntityPsi(project: Project): EntityPsi? {
        // The type is unwrapped and resolved to a class; if it does not resolve, there is no
        // entity.
        val pc = unwrapType(project).toPsiClass(project) ?: return null
        if (!EntityUtil.isEntity(pc)) return null
        val entityPsi = EntityPsi.getInstance(pc)
        // Only valid persistent entities or mapped superclasses count; any other entity kind gives
        // null.
        return if (entityPsi.isValid && (entityPsi.isPersistentEntity || entityPsi.isMappedSuperclass))
            entityPsi
        else
            null
    }

    fun PsiType.isOptional(): Boolean {
        // This is an exact string match, so only java.util.Optional qualifies and names such as
        // java.util.OptionalInt do not.
        return Fqn.ofType(this).externalFullName == "java.util.Optional"
    }

    // Mappings of an existing mapper for the given entity/DTO pair and direction, one per mapping method
    fun MapperInfo.findDtoModel(
            entityPsi: PsiClass,
            dtoPsi: PsiClass,
            direction: MappingDirection): Sequence<EntityDtoModel> {
        // Only an existing mapper has mapping methods to scan; any other MapperInfo gives an empty
        // sequence. psiClass is asserted non-null, so a null class throws here.
        if (this is ExistingMapperInfo) {
            return MapStructUtil.getMappingsForClass(psiClass!!)
                    .asSequence()
                    .filter {
                        // Pointers are compared by the elements they resolve to, so a pointer that
                        // no longer resolves gives null and is dropped.
                        it.entityPointer.element == entityPsi
                                && it.dtoPointer.element == dtoPsi
                    }
                    .filter { it.direction == direction }
                    .distinctBy { it.method }
        }
        return emptySequence<EntityDtoModel>()
    }

    /**
     * For a generic base the DTO becomes the single type argument, e.g. List<Order> with OrderDto
     * gives List<OrderDto>. For a non-generic base the result is just the plain OrderDto type.
     */
    fun PsiType.replaceGenericType(project: Project, dtoClass: PsiClass): PsiType {
        val basePsiClass = this.toPsiClass()
        return if (basePsiClass?.hasTypeParameters() == true) {
            JavaPsiFacade.getElementFactory(project).createType(basePsiClass, dtoClass.toPsiType())
        } else {
            JavaPsiFacade.getElementFactory(project).createType(dtoClass)
        }
    }

    /**
     * This works like the class overload, but for a non-generic base it returns newType itself
     * instead of building a type.
     */
    fun PsiType.replaceGenericType(project: Project, newType: PsiType): PsiType {
        val basePsiClass = this.toPsiClass()
        return if (basePsiClass?.hasTypeParameters() == true) {
            JavaPsiFacade.getElementFactory(project).createType(basePsiClass, newType)
        } else {
            newType
        }
    }

    fun PsiType.replaceWrapType(newWrapClass: PsiClass): PsiType {
        val elementFactory = JavaPsiFacade.getElementFactory(newWrapClass.project)
        // Types that are not class types, such as arrays or primitives, have no parameters, so
        // they yield the raw new wrapper.
        val parameters = ((this as? PsiClassType)?.parameters ?: arrayOf<PsiType>())
        return if (parameters.isNotEmpty()) {
            // The existing type arguments are kept and only the wrapper changes, e.g.
            // Iterable<Dto> with Collection gives Collection<Dto>.
            elementFactory.createType(newWrapClass, *parameters)
        } else {
            elementFactory.createType(newWrapClass)
        }
    }

    /**
     * This always resolves to the Java name of the collection type.
     */
    fun PsiType.replaceIterableToCollectionWrapType(project: Project): PsiType =
            replaceWrapType(project, CommonClassFqn.ITERABLE, CommonClassFqn.COLLECTION, SourceLanguage.JAVA)

    fun PsiType.replaceWrapType(
            project: Project,
            prevWrapTypeFqn: CommonClassFqn,
            newWrapTypeFqn: CommonClassFqn,
            targetLanguage: SourceLanguage = SourceLanguage.JAVA
    ): PsiType {
        val typeFqn = Fqn.ofType(this)
        return if (prevWrapTypeFqn.eq(typeFqn.externalFullName)) {
            val libraryScope = LibraryScopeCache.getInstance(project).librariesOnlyScope

            // Groovy uses the Java class names, while Kotlin uses the name for Kotlin.
            val newTypeFqn: String = when (targetLanguage) {
                SourceLanguage.JAVA, SourceLanguage.GROOVY -> newWrapTypeFqn.java
                SourceLanguage.KOTLIN -> newWrapTypeFqn.kotlin
            }

            // The search covers libraries only, so a same-named class in project sources is not
            // found and the type is left unchanged.
            val collectionClass = JavaPsiFacade.getInstance(project).findClass(newTypeFqn, libraryScope)
            if (collectionClass != null) {
                this.replaceWrapType(collectionClass)
            } else {
                this
            }
        } else {
            this
        }
    }

    /**
     * This is the string-name variant: the match is exact and there is no per-language choice of
     * name.
     */
    fun PsiType.replaceWrapType(
        project: Project,
        prevWrapTypeFqn: String,
        newWrapTypeFqn: String
    ): PsiType {
        val typeFqn = Fqn.ofType(this)
        return if (typeFqn.externalFullName == prevWrapTypeFqn) {
            val libraryScope = LibraryScopeCache.getInstance(project).librariesOnlyScope
            val collectionClass = JavaPsiFacade.getInstance(project).findClass(newWrapTypeFqn, libraryScope)
            if (collectionClass != null) {
                this.replaceWrapType(collectionClass)
            } else {
                this
            }
        } else {
            this
        }
    }

    /* The helpers above with the receiver passed first, e.g. PsiHelper.fqn("java.util.List", isPreview). */

    @JvmName("entityPsiOf")
    fun getEntityPsi(type: PsiType, project: Project): EntityPsi? = type.getEntityPsi(project)

    @JvmName("isOptionalType")
    fun isOptional(type: PsiType): Boolean = type.isOptional()

    @JvmName("dtoModelOf")
    fun findDtoModel(mapperInfo: MapperInfo, entityPsi: PsiClass, dtoPsi: PsiClass, direction: MappingDirection): Sequence<EntityDtoModel> =
        mapperInfo.findDtoModel(entityPsi, dtoPsi, direction)

    @JvmName("genericTypeReplacedByClass")
    fun replaceGenericType(type: PsiType, project: Project, dtoClass: PsiClass): PsiType = type.replaceGenericType(project, dtoClass)

    @JvmName("genericTypeReplacedByType")
    fun replaceGenericType(type: PsiType, project: Project, newType: PsiType): PsiType = type.replaceGenericType(project, newType)

    @JvmName("wrapTypeReplaced")
    fun replaceWrapType(type: PsiType, newWrapClass: PsiClass): PsiType = type.replaceWrapType(newWrapClass)

    @JvmName("iterableReplacedByCollection")
    fun replaceIterableToCollectionWrapType(type: PsiType, project: Project): PsiType = type.replaceIterableToCollectionWrapType(project)

    @JvmName("fqnOf")
    fun fqn(fqn: String, isPreview: Boolean): String = fqn.fqn(isPreview)

    /**
     * The name is parsed and read back through getName, with the preview flag inverted.
     */
    fun String.fqn(isPreview: Boolean): String {
        return Fqn.ofFullName(this).getName(!isPreview)
    }

}
