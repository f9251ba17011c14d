/*
 * Reads a mapper method's signature to tell which side is the domain entity, and builds mapper
 * method names from the project's patterns. getMethodName picks the to-entity or to-dto pattern
 * and hands it to createMethodName, which fills in names through getPluralName when a collection
 * is mapped.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.action.creation.entity.EntityDtoModel
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampjpb.util.unwrapType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTypesUtil

object MappingUtil {
    /**
     * parse mapper method and return entity-dto model, or null if neither side is a domain entity
     */
    fun parseMapperMethod(method: PsiMethod): EntityDtoModel? {
        val returnType = method.returnType
        // getParameter(0) gives null for a method without parameters, so the parameter class
        // lookup below fails and the method returns null.
        val parameterType = method.parameterList.getParameter(0)?.type
        val returnClass = PsiTypesUtil.getPsiClass(returnType?.unwrapType(method.project))
            ?: return null
        val parameterClass = PsiTypesUtil.getPsiClass(parameterType?.unwrapType(method.project))
            ?: return null
        // The return type is tested first, so if both sides are entities the method counts as
        // mapping to the entity. Collection flags use the types before unwrapping.
        return if (PojoBeanUtils.isDomainEntity(returnClass)) {
            EntityDtoModel(
                entityClass = returnClass,
                dtoClass = parameterClass,
                method = method,
                com.telsaria.ampjpb.action.creation.entity.MappingDirection.TO_ENTITY,
                isReturnCollection = returnType?.isCollection() ?: false,
                isAcceptCollection = parameterType?.isCollection() ?: false
            )
        } else if (PojoBeanUtils.isDomainEntity(parameterClass)) {
            EntityDtoModel(
                entityClass = parameterClass,
                dtoClass = returnClass,
                method = method,
                com.telsaria.ampjpb.action.creation.entity.MappingDirection.FROM_ENTITY,
                isReturnCollection = returnType?.isCollection() ?: false,
                isAcceptCollection = parameterType?.isCollection() ?: false
            )
        } else null
    }

    fun getMethodName(
        project: Project,
        entityClassName: String,
        dtoClassName: String,
        collectionType: Datatypes.CollectionDatatype?,
        toEntity: Boolean
    ): String {
        val state = JpaPluginProjectConfig.getInstance(project).state

        val pattern = if (toEntity) state.mapperMethodToEntityPattern else state.mapperMethodToDtoPattern

        // No check against existing methods is made; the name is returned as built.
        val nonUniqueName = createMethodName(project, pattern!!, dtoClassName, entityClassName, collectionType)
        return nonUniqueName
    }


    fun createMethodName(
        project: Project,
        pattern: String,
        dtoClassName: String,
        entityClassName: String,
        collectionType: Datatypes.CollectionDatatype?
    ): String {
        var result = pattern
        // A ${DTO_NAME} placeholder gets the real DTO class name; without one, a literal "Dto" in
        // the pattern is replaced in place. Example: "to${DTO_NAME}" with UserDto and no
        // collection type gives "toUserDto".
        result = if (result.contains("\${DTO_NAME}")) {
            result.replace("\${DTO_NAME}", getPluralName(project, dtoClassName, collectionType))
        } else {
            result.replace("Dto", getPluralName(project, "Dto", collectionType))
        }
        // Same rule for the entity side: ${ENTITY_NAME} first, else the literal word "Entity".
        result = if (result.contains("\${ENTITY_NAME}")) {
            result.replace("\${ENTITY_NAME}", getPluralName(project, entityClassName, collectionType))
        } else {
            result.replace("Entity", getPluralName(project, "Entity", collectionType))
        }

        return result
    }

    private fun getPluralName(project: Project, name: String, collectionType: Datatypes.CollectionDatatype?): String {
        // A single object keeps its name unchanged.
        if (collectionType == null) return name
        val mappingCollectionMethodNamingStrategy =
            JpaPluginProjectConfig.getInstance(project).state.mappingCollectionMethodNamingStrategy
        // For collections, LIKE_SINGLE keeps the name and COLLECTION_TYPE appends
        // collectionType.className. Any other strategy pluralizes, e.g. User becomes Users.
        return when (mappingCollectionMethodNamingStrategy) {
            ProjectState.MappingCollectionMethodNamingStrategy.LIKE_SINGLE ->
                name

            ProjectState.MappingCollectionMethodNamingStrategy.COLLECTION_TYPE ->
                name + collectionType.className

            else -> StringUtil.pluralize(name)
        }
    }
}
