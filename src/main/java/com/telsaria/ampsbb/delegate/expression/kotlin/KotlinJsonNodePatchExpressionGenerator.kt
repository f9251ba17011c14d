/*
 * Builds Kotlin source text that applies a JSON-node patch to a method's target value, either
 * through an object-patcher field (when the react-admin utils library is on the project's library
 * classpath) or through Jackson's readerForUpdating. generate separates the patch-node parameter
 * from the value parameter. It then emits a replaceAll lambda, a for loop over an iterable, or a
 * single patch statement. When a MapStruct wrapper with an existing mapper class is available,
 * generatePatchExpr converts the entity to a DTO, patches the DTO and appends the update-back
 * expression. The mapper field name comes from a constructor parameter or field of the target
 * class whose type inherits the mapper type; otherwise a default name is used.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampintellij.util.CommonClassFqn
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.delegate.MutableDelegationMethodModel
import com.telsaria.ampsbb.delegate.MutableDelegationTypeModel
import com.telsaria.ampsbb.delegate.MutableParamDelegationTypeModel
import com.telsaria.ampsbb.delegate.expression.BaseJsonNodePatchExpressionGenerator
import com.telsaria.ampsbb.delegate.model.psi.JsonNodePatchEntityTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.resultType
import com.telsaria.ampsbb.delegate.steps.MapperDelegateHelper
import com.telsaria.ampsbb.delegate.steps.methodgenerator.BaseUastDelegateMethodGenerator
import com.intellij.openapi.roots.impl.LibraryScopeCache
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.intellij.psi.util.InheritanceUtil

class KotlinJsonNodePatchExpressionGenerator(targetClass: PsiClass, mapStructDtoPsiWrapper: MappingPsiTypeWrapper?): BaseJsonNodePatchExpressionGenerator(targetClass, mapStructDtoPsiWrapper) {

    override fun generate(paramInitializers: List<BaseUastDelegateMethodGenerator.ParamInitializer>): String {
        // The patch parameter is recognised only by its type wrapper; without one, error throws
        // IllegalStateException with the message below.
        val patchNodeParam = paramInitializers.find { it.paramModel.type is JsonNodePatchEntityTypeWrapper }
                ?: error("Parameter with `${SpringClasses.JSON_NODE.byOrDefault(targetClassP.project)}` type not found")
        // The first other parameter in list order is taken as the value to patch; it is null when
        // the patch node is the only parameter.
        val idParam = paramInitializers.find { it != patchNodeParam }
        val idParamType = idParam?.resultType as? PsiClassType

        val mapperModel = findMapperModel()
        // A value whose class type inherits Iterable, such as a List, is patched element by
        // element.
        val patchExpr = if (idParamType != null && idParamType.isIterable()) {
            val idVarName = idParam.expressionInitializer
            val elementVarName = unpluralizedParamName(idVarName)
            // The one-line replaceAll form is used only without a MapStruct wrapper and with the
            // object-patcher model; the DTO conversion path needs several statements, so it gets a
            // loop instead.
            if (mapStructDtoPsiWrapper == null && mapperModel is ObjectPatcherModel) {
                val mapperLambdaExpr = mapperModel.generateExpr(elementVarName, idParamType, patchNodeParam.expressionInitializer, true)
                "$idVarName.replaceAll{ $mapperLambdaExpr }"
            } else {
                """
    for ($elementVarName in $idVarName) {
        ${generatePatchExpr(elementVarName, idParamType, patchNodeParam, mapperModel)}
    }
            """.trimIndent()
            }
        } else {
            // Single value path; a missing value parameter passes a null name and type through.
            generatePatchExpr(idParam?.expressionInitializer, idParamType, patchNodeParam, mapperModel)
        }
        return patchExpr
    }

    /**
     * Emits a Jackson readerForUpdating call, which reads the patch node into the existing object;
     * isLambdaExpr is not used here.
     */
    private inner class ObjectMapperModel(override val mapperFieldName: String) : MapperModel {

        override fun generateExpr(dtoVarName: String?, idParamType: PsiClassType?, patchNodeVarName: String, isLambdaExpr: Boolean): String {
            // Falls back to Any when there is no type or unwrapType yields nothing.
            val resultType = idParamType?.unwrapType(targetClassP.project)?.canonicalText ?: "Any"
            return "$mapperFieldName.readerForUpdating($dtoVarName).readValue<$resultType>($patchNodeVarName)"
        }
    }

    /**
     * Returns true only with the object-patcher model and a non-iterable class-typed value
     * parameter; any missing piece gives false.
     */
    override fun isMutableVariable(mutableMethodModel: MutableDelegationMethodModel, mutableParamType: MutableDelegationTypeModel): Boolean {
        val mapperModel = findMapperModel()
        if (mapperModel !is ObjectPatcherModel) {
            return false
        }
        val paramInitializer = mutableMethodModel.paramsModels.values.find { it.type !is JsonNodePatchEntityTypeWrapper } ?: return false
        val clazzType = (paramInitializer.resultType() ?: return false) as? PsiClassType ?: return false
        return !clazzType.isIterable()
    }

    private fun PsiClassType.isIterable(): Boolean {
        return InheritanceUtil.isInheritor(this, CommonClassFqn.ITERABLE.java)
    }

    private fun generatePatchExpr(
        idParamName: String?,
        idParamType: PsiClassType?,
        patchNodeParam: BaseUastDelegateMethodGenerator.ParamInitializer,
        mapperModel: MapperModel
    ): String {
        // These start as the parameter's own name and type, and are replaced by the DTO's when the
        // MapStruct branch runs.
        var dtoVarName = idParamName
        var dtoType = idParamType
        var updateViaMapperExpr = ""
        var initDtoVarExpr = ""
        val mapperInfo = mapStructDtoPsiWrapper?.mapperInfo
        val mapperClass = (mapperInfo as? ExistingMapperInfo)?.psiClass
        val targetClass = targetClassP.element
        // The MapStruct path needs all three: a wrapper, an existing mapper class and a resolvable
        // target class.
        if (mapStructDtoPsiWrapper != null && mapperClass != null && targetClass != null) {
            val mapperDelegateHelper = MapperDelegateHelper.getInstance(mapperClass.project)
            val mapperFieldExpr = mapperDelegateHelper.findMapperFieldName(targetClass, mapperClass)
            dtoType = mapStructDtoPsiWrapper!!.dtoType as PsiClassType
            // For example, a DTO class OwnerDto gives the variable ownerDto; the name is null if
            // the type does not resolve.
            dtoVarName = dtoType.resolve()?.name?.let { StringUtil.decapitalize(it) }
            val dtoTypeCanonicalText = dtoType.canonicalText
            val entityType = mapStructDtoPsiWrapper!!.entityType
            val mapperMethodName = mapperDelegateHelper.findMapperMethod(mapperInfo, mapperClass, entityType, dtoType, false)?.name
            // Custom mapping calls the method on the parameter itself; other mapping types call it
            // through the mapper field.
            val methodCall = if (mapperInfo.mappingType == DtoMappingType.Custom) {
                "$idParamName.$mapperMethodName()"
            } else {
                "$mapperFieldExpr.$mapperMethodName($idParamName)"
            }
            // Only ObjectMapperModel declares the DTO with val; every other model gets var.
            val declarationType = if (mapperModel is ObjectMapperModel) "val" else "var"
            initDtoVarExpr = "$declarationType $dtoVarName = $methodCall\n"
            updateViaMapperExpr = generateUpdateViaMapStruct(mapperInfo, mapperFieldExpr, entityType.fqnWithoutGenerics(), dtoTypeCanonicalText, idParamName, dtoVarName)
        }

        val patchDtoExpr = mapperModel.generateExpr(dtoVarName, dtoType, patchNodeParam.expressionInitializer, false)
        // Order is DTO initialisation, patch, then update back; a newline is added so the update
        // starts on its own line.
        return StringBuilder().apply {
            append(initDtoVarExpr)
            append(patchDtoExpr)
            if (updateViaMapperExpr.isNotBlank()) {
                if (!endsWith("\n")) append("\n")
                append(updateViaMapperExpr)
            }
        }.toString()
    }

    private fun findMapperModel(): MapperModel {
        if (isReactAdminUtilsAvailable) {
            return findOrGetDefaultModelMapper("io.amplicode.rautils.patch.ObjectPatcher", "objectPatcher") { fieldName: String -> ObjectPatcherModel(targetClassP.project, targetClassP.element?.module(), fieldName) }
        }
        return findOrGetDefaultModelMapper(SpringClasses.OBJECT_MAPPER.byOrDefault(targetClassP.project), "objectMapper", ::ObjectMapperModel)
    }

    private val isReactAdminUtilsAvailable: Boolean
        private get() {
            val moduleScope = LibraryScopeCache.getInstance(targetClassP.project).librariesOnlyScope
            return HProjectUtils.isReactAdminUtilsAvailable(targetClassP.project, moduleScope)
        }

    private fun findOrGetDefaultModelMapper(
        mapperTypeFqn: String,
        defaultFieldName: String,
        mapperModelProvider: (fieldName: String) -> MapperModel,
    ): MapperModel {
        // With no resolvable target class, the ObjectMapper model named objectMapper is returned
        // whatever mapper type was requested.
        val psiClass = targetClassP.element ?: return ObjectMapperModel("objectMapper")

        // Constructor parameters are searched before fields, and the first type that inherits the
        // mapper type wins.
        val modelMapperField = getAllFields(psiClass).find { InheritanceUtil.isInheritor(it.second, mapperTypeFqn) }
        val fieldName = modelMapperField?.first ?: defaultFieldName

        return mapperModelProvider(fieldName)
    }

    private fun getAllFields(psiClass: PsiClass): List<Pair<String, PsiType>> {
        // Collects name and type pairs from every constructor's parameters plus all fields,
        // including inherited ones; duplicates are kept.
        return psiClass.constructors.flatMap { constructor -> constructor.parameterList.parameters.map { param -> param.name to param.type } }
                .plus(psiClass.allFields.map { it.name to it.type })
    }
}
