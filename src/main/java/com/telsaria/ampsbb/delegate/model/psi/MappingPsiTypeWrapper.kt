/*
 * Wraps a PsiType produced by mapping between an entity type and a DTO type, and keeps the
 * optional mapper that performs the conversion. The companion factory picks a subclass from the
 * mapper's mapping type. render draws the simple class name, then either the mapper source or the
 * package name in grey. parameterName suggests a name based on the DTO. equals and hashCode
 * compare the wrapped types by their canonical text.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodReferenceInfo
import com.telsaria.ampjpb.action.creation.mapping.NewMapperInfo
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampsbb.delegate.model.CanRenameParameter
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiType
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import org.apache.commons.lang3.builder.EqualsBuilder
import java.util.Objects
import javax.swing.Icon

open class MappingPsiTypeWrapper(val resultType: PsiType,
                                 val entityType: PsiType,
                                 val dtoType: PsiType,
                                 var mapperInfo: MapperInfo? = null,
                                 val isCollectionMapping: Boolean,
                                 group: TypeWrapper.Group) :
    PsiTypeWrapper(resultType, group), HasLibraryMapper, CanRenameParameter {

    override val descriptorIcon: Icon = JpaIcons.Jpa.Dto

    /**
     * Keeps every field except the result type, including the group. Subclasses override this so
     * that a copy keeps its runtime class, which equals checks.
     */
    open fun copy(resultType: PsiType): MappingPsiTypeWrapper {
        return MappingPsiTypeWrapper(resultType, entityType, dtoType, mapperInfo, isCollectionMapping, group)
    }

    companion object {
        private val PREDEFINED_NAMES = listOf("entities", "entity", "dto", "dtos")

        fun fromMapper(
            resultType: PsiType,
            entityType: PsiType, dtoType: PsiType,
            mapperInfo: MapperInfo? = null,
            isCollectionMapping: Boolean = false
        ): MappingPsiTypeWrapper = when (mapperInfo?.mappingType) {
            DtoMappingType.MapStruct, null -> MapStructDtoPsiTypeWrapper(
                resultType,
                entityType,
                dtoType,
                mapperInfo, isCollectionMapping
            )

            DtoMappingType.ModelMapper -> ModelMapperDtoPsiTypeWrapper(
                resultType,
                entityType,
                dtoType,
                mapperInfo,
                isCollectionMapping
            )

            DtoMappingType.Custom -> CustomMappingTypeWrapper(
                resultType,
                entityType,
                dtoType,
                mapperInfo,
                isCollectionMapping
            )
        }
    }

    override fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes) {
        val className = resultType.canonicalText
        val classNameFqn = Fqn.ofFullName(className)
        val rawClassName = classNameFqn.className
        textRenderer.append(rawClassName, baseTextAttributes)

        textRenderer.append(" ")
        // A MapperMethodReferenceInfo with a null methodName renders as "method " with nothing
        // after it. A MapperInfo subtype not listed here reaches else, so the package name is
        // shown instead.
        val mapperDescription = when (val mapper = mapperInfo) {
            null -> null
            is MapperMethodInfo -> "bean ${mapper.psiClass!!.name}#${mapper.psiMethod.name}"
            is ExistingMapperInfo -> "bean ${mapper.psiClass!!.name}"
            is NewMapperInfo -> "bean ${mapper.className}"
            is MapperMethodReferenceInfo -> "method ${mapper.methodName ?: ""}"
            else -> null
        }
        if (mapperDescription != null) {
            textRenderer.append("via $mapperDescription", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        } else {
            textRenderer.append(classNameFqn.packageName ?: "", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }

        textRenderer.icon = descriptorIcon
        textRenderer.toolTipText = SpringBundle.message("spring.delegate.viewClassHelp")
    }

    override fun hasMapper(): Boolean {
        return mapperInfo != null
    }

    /**
     * This is a plain text replacement that changes every occurrence. For example,
     * java.util.List<com.a.OwnerDto> with entity com.a.Owner becomes java.util.List<com.a.Owner>.
     */
    protected fun originalType(): String {
        return resultType.canonicalText.replace(dtoType.canonicalText, entityType.canonicalText)
    }

    // Generic entity/DTO parameter names are replaced by a name derived from the DTO type
    override fun parameterName(originalName: String): String? {
        val mapperInfo = mapperInfo
        // For a mapper method, the name of its first parameter is used unchanged. It is null if
        // the method takes no parameters.
        if (mapperInfo is MapperMethodInfo) {
            val param = mapperInfo.psiMethod.parameterList.getParameter(0)
            return param?.name
        }
        // Example: entity Owner and original name "Owners" give the lowercased "owners", which
        // matches pluralize("owner"). With DTO OwnerDto and a collection mapping, the result is
        // "ownerDtos". Names that don't match return null.
        val entityName = entityType.presentableText.lowercase()
        val checkNames = PREDEFINED_NAMES + listOf(entityName, StringUtil.pluralize(entityName))
        return if (originalName.lowercase() in checkNames) {
            if (isCollectionMapping) {
                StringUtil.pluralize(dtoType.presentableText).decapitalize()
            } else {
                dtoType.presentableText.decapitalize()
            }
        } else {
            null
        }
    }

    /**
     * mapperInfo is left out, but equals compares all of these fields too. Wrappers that differ
     * only in their mapper therefore share a hash, and equal wrappers still hash alike.
     */
    override fun hashCode(): Int {
        return Objects.hash(type.canonicalText, dtoType.canonicalText, entityType.canonicalText, isCollectionMapping)
    }

    /**
     * The runtime classes must match, so a MapStruct wrapper and a ModelMapper wrapper over the
     * same types are never equal. mapperInfo is compared with its own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is MappingPsiTypeWrapper) {
            return false
        }
        return EqualsBuilder()
            .append(this.javaClass, other.javaClass)
            .append(this.mapperInfo, other.mapperInfo)
            .append(this.type.canonicalText, other.type.canonicalText)
            .append(this.dtoType.canonicalText, other.dtoType.canonicalText)
            .append(this.entityType.canonicalText, other.entityType.canonicalText)
            .append(this.isCollectionMapping, other.isCollectionMapping)
            .build()
    }
}
