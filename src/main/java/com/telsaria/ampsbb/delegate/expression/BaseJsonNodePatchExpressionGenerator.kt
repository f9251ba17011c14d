/*
 * Builds source-code strings that apply DTO data onto an entity, either through an update method
 * found on a mapper class or through a patcher object fed a patch node. generateUpdateViaMapStruct
 * first resolves the mapper method and then formats the call, with argument order taken from that
 * method's first parameter. The target class is held through a smart pointer, so it can come back
 * null once the PSI element is gone. ObjectPatcherModel formats an assignment or a lambda around a
 * patch call.
 */
package com.telsaria.ampsbb.delegate.expression

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampsbb.delegate.ParameterInitializedExpressionGenerator
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

abstract class BaseJsonNodePatchExpressionGenerator(
        targetClass: PsiClass,
        protected val mapStructDtoPsiWrapper: MappingPsiTypeWrapper?
) : ParameterInitializedExpressionGenerator {

    protected val targetClassP: SmartPsiElementPointer<PsiClass> = targetClass.createSmartPointer()

    /**
     * When unpluralize returns null or the name unchanged, "1" is appended, so a name the library
     * leaves alone, say "item", becomes "item1".
     */
    protected fun unpluralizedParamName(idParamName: String): String {
        val singular = StringUtil.unpluralize(idParamName)
        return if (singular == null || idParamName == singular) "${idParamName}1" else singular
    }

    protected open fun generateUpdateViaMapStruct(
            mapperInfo: ExistingMapperInfo,
            mapperField: String,
            entityFqn: String,
            dtoTypeFqn: String,
            idParamName: String?,
            dtoFieldName: String?
    ): String {
        val method = findUpdateMethod(mapperInfo, entityFqn, dtoTypeFqn)
        // If the first parameter's canonical type equals dtoTypeFqn, for example update(Dto d,
        // Entity e), dtoFieldName goes first and idParamName second; any other first type swaps
        // them.
        val (dtoVar, entityVar) = when(method.parameterList.getParameter(0)?.type?.canonicalText) {
            dtoTypeFqn -> dtoFieldName to idParamName
            else -> idParamName to dtoFieldName
        }
        val targetElement = targetClassP.element
        // A Custom mapping on a non-Java target is written as a call on the DTO variable, such as
        // "dto.update(entity)", and mapperField is ignored; a lost target element falls back to
        // the two-argument form.
        return if (targetElement != null && mapperInfo.mappingType == DtoMappingType.Custom
                && targetElement.language != JavaLanguage.INSTANCE
        ) {
            "$dtoVar.${method.name}($entityVar)"
        } else {
            // An empty mapperField gives an unqualified "update(dto, entity)"; otherwise it is
            // "mapper.update(dto, entity)".
            val classField = if (mapperField.isNotEmpty()) "$mapperField." else mapperField
            "$classField${method.name}($dtoVar, $entityVar)"
        }
    }

    /**
     * Throws IllegalStateException through error() when the mapper PsiClass is missing or no
     * update method of the WITH_NULL kind matches the entity and DTO names.
     */
    private fun findUpdateMethod(mapperInfo: ExistingMapperInfo, entityFqn: String, dtoTypeFqn: String): PsiMethod {
        return mapperInfo.psiClass?.let {
            MapStructUtil.findMapperMethod(it, entityFqn, dtoTypeFqn, false, MapStructUtil.UpdateMethodType.WITH_NULL)
                    ?: error("update method not found in '${mapperInfo.fqn}' class")
        } ?: error("not found '${mapperInfo.fqn}' class")
    }

    interface MapperModel {
        fun generateExpr(dtoVarName: String?, idParamType: PsiClassType?, patchNodeVarName: String, isLambdaExpr: Boolean): String
        val mapperFieldName: String
    }

    class ObjectPatcherModel(
        val project: Project,
        val module: Module?,
        override val mapperFieldName: String
    ) : MapperModel {

        override fun generateExpr(dtoVarName: String?, idParamType: PsiClassType?, patchNodeVarName: String, isLambdaExpr: Boolean): String {
            // With "dto", mapper field "patcher" and node "node", the result is "dto ->
            // patcher.patch(dto, node)" for a lambda, or "dto = patcher.patch(dto, node)"
            // otherwise.
            val operator = if (isLambdaExpr) "->" else "="

            val patchMethodName = if (isValidationSupported()) {
                "patchAndValidate"
            } else {
                "patch"
            }

            return "$dtoVarName $operator $mapperFieldName.$patchMethodName($dtoVarName, $patchNodeVarName)"
        }

        private fun isValidationSupported(): Boolean {
            // Checked on every generateExpr call; patchAndValidate is chosen only when the Valid
            // annotation class resolves for this project and module.
            return JavaEeClasses.Validation.Valid.getFqnOptional(project, module).isPresent
        }
    }
}
