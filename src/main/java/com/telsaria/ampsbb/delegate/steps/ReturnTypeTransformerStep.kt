/*
 * Appends return-value transformers to the mutable model of one delegated method, in this order:
 * an IDS mapping for entity-id results, an unwrap mapping, an Optional wrapper, and a pass-through
 * carrying the final type when the original return is void or Unit. The step works only on the
 * shared model, returns no previews, and stops early when the model, target class, result type or
 * mapper service is missing.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.isVoidOrUnit
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.resultType
import com.telsaria.ampsbb.delegate.expression.ExceptionModel
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.InlineExpressionMethod
import com.telsaria.ampsbb.delegate.expression.InlineMappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MapperExpressionService
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.EntityIdsTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationMethodModel
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope

class ReturnTypeTransformerStep(
    override val mutableContext: MutableDelegateContext,
    val methodModel: DelegationMethodModel
) : DelegateStep {

    override fun delegate(): List<DelegateStep.Preview> {
        val project = mutableContext.context.project
        // Stops for other model kinds; the smart cast lets later lines read returnType,
        // unwrapValue and the Optional settings.
        methodModel as? PsiDelegationMethodModel ?: return emptyList()
        val mutableMethodModel = mutableContext.methodModels[methodModel] ?: return emptyList()
        val targetClass = (mutableContext.context.target?.element as? PsiDelegateClass)?.psiClass ?: return emptyList()
        val typeBeforeTransformation = mutableMethodModel.returnTypeModel?.resultType() ?: return emptyList()
        // Starts as the pre-transformation type adjusted for the target class's platform, and
        // serves as the destination type of the mappings below.
        var typeAfterTransformation = PlatformSpecificTypeProvider.getPlatformSpecificType(targetClass, typeBeforeTransformation)
        val returnTypeTransformer = mutableMethodModel.returnTypeModel

        val mapperExpressionService = MapperExpressionService.getInstance(targetClass) ?: return emptyList()

        val originalReturnType = methodModel.returnType.originalType
        val resultReturnType = methodModel.returnType.resultType

        if (resultReturnType is EntityIdsTypeWrapper) {
            mapperExpressionService.generateMappingExpression(
                mutableContext,
                originalReturnType!!.type,
                typeAfterTransformation,
                ExpressionScope.IDS
            )?.let {
                returnTypeTransformer.transformers.add(it)
            }
        }

        if (methodModel.unwrapValue) {
            val unwrappedType = originalReturnType?.type
            // When the original type's external name differs from the transformed one, the
            // original is the source, unless the result is a MappingPsiTypeWrapper, which skips
            // unwrapping. When the names match or there is no original type, the transformed type
            // maps onto itself. For example, original A with target B and a plain result maps A to
            // B.
            val anotherType = if (unwrappedType != null && Fqn.ofType(unwrappedType).externalFullName != Fqn.ofType(typeAfterTransformation).externalFullName)
                (if (resultReturnType is MappingPsiTypeWrapper) null else unwrappedType)
            else
                typeAfterTransformation

            if (anotherType != null) {
                // The flag passed in is true only when no not-present exception is configured; the
                // override reads that exception from the method model each time it is accessed.
                val mapperMethodExpression = object : InlineExpressionMethod(methodModel.optionalIfNotPresentException == null) {
                    override val optionalIfNotPresentException: ExceptionModel?
                        get() = methodModel.optionalIfNotPresentException
                }

                mapperExpressionService.generateMappingExpression(mutableContext, anotherType, typeAfterTransformation, ExpressionScope.UNWRAP, mapperMethodExpression)
                    ?.also {
                        returnTypeTransformer.transformers.add(it)
                    }
            }
        }

        if (methodModel.wrapWithOptional) {
            // Reads the result type again after the transformers above were added, keeps the
            // previous value when none is returned, and adjusts it for the platform again.
            typeAfterTransformation = mutableMethodModel.returnTypeModel?.resultType() ?: typeAfterTransformation
            typeAfterTransformation = PlatformSpecificTypeProvider.getPlatformSpecificType(targetClass, typeAfterTransformation)
            val optionalType = PsiType.getTypeByName(
                "java.util.Optional<${typeAfterTransformation.canonicalText}>",
                project,
                GlobalSearchScope.allScope(project)
            )
            // Wraps the expression text, so repo.find(id) becomes
            // Optional.ofNullable(repo.find(id)), with the Optional name produced by PsiHelper.fqn
            // according to the preview flag.
            returnTypeTransformer.transformers.add(
                InlineMappingExpressionResult(optionalType) { text, isPreview ->
                    "${PsiHelper.fqn("java.util.Optional", isPreview)}.ofNullable($text)"
                }
            )
        }

        var finalReturnType = resultReturnType?.type
        if (originalReturnType?.type.isVoidOrUnit() && resultReturnType is OriginalPsiTypeWrapper && finalReturnType is PsiClassType) {
            // For a nullable result in a Kotlin target, the type text gets a trailing ?, so
            // com.x.User becomes com.x.User?.
            if (methodModel.returnType.isNullable && SourceLanguage.from(targetClass) == SourceLanguage.KOTLIN) {
                finalReturnType = "${finalReturnType.canonicalText}?".toPsiType(project)
            }

            // This is an identity mapping: the text passes through unchanged, and the transformer
            // only records the final type and its nullability.
            returnTypeTransformer.transformers.add(InlineMappingExpressionResult(finalReturnType) { w, _ -> w }.apply {
                isNullable = methodModel.returnType.isNullable
            })
        }

        return emptyList()
    }
}
