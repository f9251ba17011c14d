/*
 * Builds Java statement text that applies a JSON patch node to an entity. When the non-patch
 * parameter is Iterable, the patch is applied to each element. The patching model is an
 * ObjectPatcher when the react-admin utils library is on the library classpath, and an
 * object-mapper model otherwise. With an existing MapStruct mapper, the entity is first mapped to
 * a DTO, the DTO is patched, and then it is written back through generateUpdateViaMapStruct.
 * generate picks the parameters and model, then calls generatePatchExpr for each single patch.
 */
package com.telsaria.ampsbb.delegate.expression

import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.MutableDelegationTypeModel
import com.telsaria.ampsbb.delegate.model.psi.JsonNodePatchEntityTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.steps.MapperDelegateHelper
import com.telsaria.ampsbb.delegate.steps.methodgenerator.BaseUastDelegateMethodGenerator.ParamInitializer
import com.intellij.openapi.roots.impl.LibraryScopeCache
import com.intellij.openapi.util.text.StringUtil
import com.intellij.pom.java.LanguageLevel
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.util.InheritanceUtil

class JavaJsonNodePatchExpressionGenerator(
    targetClass: PsiClass,
    mapStructDtoPsiWrapper: MappingPsiTypeWrapper?,
) : BaseJsonNodePatchExpressionGenerator(targetClass, mapStructDtoPsiWrapper) {

    override fun generate(paramInitializers: List<ParamInitializer>): String {
        // The patch-node parameter is mandatory, so generation stops with an exception when no
        // parameter wraps the patch entity type.
        val patchNodeParam = paramInitializers.find { it.paramModel.type is JsonNodePatchEntityTypeWrapper }
            ?: throw IllegalStateException("Parameter with `${SpringClasses.JSON_NODE.byOrDefault(targetClassP.project)}` type not found")
        // The first other parameter is taken as the id. It may be null when the patch node is the
        // only parameter, in which case generatePatchExpr gets a null name and type.
        val idParam = paramInitializers.find { it != patchNodeParam }
        val idParamType = idParam?.resultType as? PsiClassType
        val mapperModel = findMapperModel()
        val patchExpr = if (idParamType != null && InheritanceUtil.isInheritor(idParamType, "java.lang.Iterable")) {
            val idParamName = idParam.expressionInitializer
            // The element variable name is derived from the collection parameter's name by
            // unpluralizedParamName.
            val unpluralizedIdParamName = unpluralizedParamName(idParamName)
            val domainEntityFqn = getDomainEntityFqn(idParamType)
            // Without DTO mapping, ObjectPatcher patches elements in place through replaceAll with
            // a lambda (isLambdaExpr true). Every other case falls back to a for-each loop typed
            // by getDomainEntityFqn.
            if (mapStructDtoPsiWrapper == null && mapperModel is ObjectPatcherModel) {
                """$idParamName.replaceAll(${mapperModel.generateExpr(unpluralizedIdParamName, idParamType, patchNodeParam.expressionInitializer, true)});"""
            } else """
    for ($domainEntityFqn $unpluralizedIdParamName : $idParamName) {
        ${generatePatchExpr(unpluralizedIdParamName, idParamType, patchNodeParam, mapperModel)}
    }
            """.trimIndent()
        } else {
            generatePatchExpr(idParam?.expressionInitializer, idParamType, patchNodeParam, mapperModel)
        }

        // The statement is wrapped in newlines so it sits on its own lines inside the generated
        // method body.
        return "\n$patchExpr\n"
    }

    override fun isMutableVariable(
        mutableMethodModel: MutableDelegationMethodModel,
        mutableParamType: MutableDelegationTypeModel
    ): Boolean {
        // Every parameter is reported as mutable, whatever the method and type models.
        return true
    }

    /**
     * Uses the first class-type type argument, so List<Owner> gives Owner's FQN. A raw Iterable
     * falls back to var at Java 17 or later, and to java.lang.Object below that.
     */
    private fun getDomainEntityFqn(paramType: PsiClassType) =
        (paramType.parameters.find { it is PsiClassType })
            ?.fqnWithoutGenerics()
            ?: if (paramType.languageLevel.isAtLeast(LanguageLevel.JDK_17)) "var" else "java.lang.Object"

    private fun generatePatchExpr(
        idParamName: String?,
        idParamType: PsiClassType?,
        patchNodeParam: ParamInitializer,
        mapperModel: MapperModel
    ): String {
        val mapperInfo = mapStructDtoPsiWrapper?.mapperInfo as? ExistingMapperInfo
        val mapperClass = mapperInfo?.psiClass
        val targetClass = targetClassP.element
        var dtoFieldName: String? = idParamName
        var dtoType: PsiClassType? = idParamType

        var expr = ""
        var updateViaMapStructExpr = ""

        // The DTO round trip runs only when the wrapper, an existing mapper class and the target
        // class element are all present. Otherwise the model patches the id parameter directly.
        if (mapStructDtoPsiWrapper != null && mapperClass != null && targetClass != null) {
            val mapperDelegateHelper = MapperDelegateHelper.getInstance(mapperClass.project)

            // For custom mappings, all mapper members are statically imported, so calls stay
            // unqualified and the field prefix is empty.
            val mapperField = if (mapperInfo.mappingType == DtoMappingType.Custom) {
                TemplateHelper.getInstance(targetClass)?.also {
                    it.importStaticStatement(targetClass, mapperClass, "*")
                }

                ""
            } else {
                mapperDelegateHelper.findMapperFieldName(targetClass, mapperClass)
            }

            dtoType = mapStructDtoPsiWrapper.dtoType as PsiClassType
            // The DTO variable is named after the decapitalized DTO class, so OwnerDto gives
            // ownerDto.
            dtoFieldName = dtoType.resolve()?.name?.let { StringUtil.decapitalize(it) }

            val dtoTypeFqn = dtoType.canonicalText
            val entityType = mapStructDtoPsiWrapper.entityType
            val toDtoMethod = mapperDelegateHelper
                .findMapperMethod(mapperInfo, mapperClass, entityType, dtoType, false)

            // With a field, this yields e.g. "OwnerDto ownerDto = ownerMapper.toDto(owner);". For
            // custom mappings the call has no qualifier.
            expr += "$dtoTypeFqn $dtoFieldName = ${if (mapperField.isNotEmpty()) "$mapperField." else mapperField}${toDtoMethod?.name}($idParamName);\n"

            updateViaMapStructExpr = generateUpdateViaMapStruct(
                mapperInfo,
                mapperField,
                entityType.fqnWithoutGenerics(),
                dtoTypeFqn,
                idParamName,
                dtoFieldName
            )
        }

        // Patches the DTO variable when the MapStruct branch ran, and the id parameter otherwise.
        expr += "${mapperModel.generateExpr(dtoFieldName, dtoType, patchNodeParam.expressionInitializer, false)};"
        if (updateViaMapStructExpr.isNotBlank()) {
            expr += updateViaMapStructExpr
        }

        return expr
    }

    override fun generateUpdateViaMapStruct(
        mapperInfo: ExistingMapperInfo,
        mapperField: String,
        entityFqn: String,
        dtoTypeFqn: String,
        idParamName: String?,
        dtoFieldName: String?
    ): String {
        // Adds the semicolon that the base expression lacks, so the write-back is a complete Java
        // statement.
        return super.generateUpdateViaMapStruct(
            mapperInfo,
            mapperField,
            entityFqn,
            dtoTypeFqn,
            idParamName,
            dtoFieldName
        ) + ";"
    }

    private fun findMapperModel(): MapperModel {
        return if (isReactAdminUtilsAvailable()) {
            findOrGetDefaultModelMapper(
                "io.amplicode.rautils.patch.ObjectPatcher", "objectPatcher"
            ) { fieldName ->
                ObjectPatcherModel(targetClassP.project, targetClassP.element?.module(), fieldName)
            }
        } else {
            findOrGetDefaultModelMapper(SpringClasses.OBJECT_MAPPER.byOrDefault(targetClassP.project), "objectMapper") {
                ObjectMapperModel(it)
            }
        }
    }

    private fun isReactAdminUtilsAvailable(): Boolean {
        // Only library scope counts, so classes defined in project sources do not switch the
        // model.
        val scope = LibraryScopeCache.getInstance(targetClassP.project).librariesOnlyScope
        return HProjectUtils.isReactAdminUtilsAvailable(targetClassP.project, scope)
    }

    private fun findOrGetDefaultModelMapper(
        mapperTypeFqn: String,
        defaultFieldName: String,
        mapperModelProvider: (String) -> MapperModel
    ): MapperModel {
        // Searches all fields, inherited ones included, for one whose type inherits the mapper
        // type. The generated code then refers to that field's name, or to the default name when
        // none is found.
        val modelMapperField = targetClassP.element?.allFields?.find {
            InheritanceUtil.isInheritor(it.type, mapperTypeFqn)
        }

        val fieldName = modelMapperField?.name ?: defaultFieldName

        return mapperModelProvider.invoke(fieldName)
    }

    /**
     * Ignores the id type and lambda flag, producing e.g.
     * "objectMapper.readerForUpdating(owner).readValue(patchNode)", which patches the object in
     * place.
     */
    private class ObjectMapperModel(
        override val mapperFieldName: String
    ) : MapperModel {
        override fun generateExpr(
            dtoVarName: String?,
            idParamType: PsiClassType?,
            patchNodeVarName: String,
            isLambdaExpr: Boolean
        ): String {
            return "$mapperFieldName.readerForUpdating($dtoVarName).readValue($patchNodeVarName)"
        }
    }

}
