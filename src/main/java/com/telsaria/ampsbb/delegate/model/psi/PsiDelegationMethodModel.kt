/*
 * Builds a delegation method model from a PSI method. Construction turns every declared parameter
 * into a parameter model and appends it to the inherited params list. Each parameter's type is
 * substituted through the delegate method, and its required flag comes from its nullability. The
 * two Boolean flags start false and the exception starts null; none of them is read here.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampintellij.util.NullabilityCommonUtils
import com.telsaria.ampintellij.util.PsiNullability
import com.telsaria.ampjpb.util.isNullable
import com.telsaria.ampsbb.delegate.expression.ExceptionModel
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.intellij.lang.java.JavaLanguage
import com.intellij.psi.PsiParameter

@Suppress("UnstableApiUsage")
open class PsiDelegationMethodModel(
        method: PsiClassDelegateMethod,
        returnType: PsiDelegationTypeModel
) : DelegationMethodModel(method, returnType) {

    var wrapWithOptional: Boolean = false

    var unwrapValue: Boolean = false

    var optionalIfNotPresentException: ExceptionModel? = null

    /**
     * This runs in the superclass constructor, so an overriding createParameter executes before
     * the subclass's own fields are initialised.
     */
    init {
        method.psiMethod.parameterList.parameters.forEach { parameter ->
            params.add(createParameter(method, parameter))
        }
    }

    open fun createParameter(method: PsiClassDelegateMethod, parameter: PsiParameter): DelegationParamModel {
        return PsiDelegationParameterModel(
                parameter.name,
                isRequiredParameter(parameter),
                OriginalPsiTypeWrapper(method.substitute(parameter.type))
        )
    }

    @Suppress("UnstableApiUsage")
    protected fun isRequiredParameter(parameter: PsiParameter): Boolean {
        // Java parameters use the computed nullability. When that is unspecified, any annotation
        // whose qualified name ends in ".Nullable" makes the parameter optional. Other languages
        // rely on isNullable alone.
        return if (parameter.language == JavaLanguage.INSTANCE) {
            when (NullabilityCommonUtils.computeJavaNullability(parameter)) {
                PsiNullability.NOT_NULL -> true
                PsiNullability.NULLABLE -> false
                PsiNullability.UNSPECIFIED -> parameter.annotations.none { it.qualifiedName?.endsWith(".Nullable") == true }
            }
        } else !parameter.isNullable()
    }
}
