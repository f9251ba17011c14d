/*
 * Describes one controller method built from a delegated PSI method, adding an HTTP path, request
 * methods and a response-entity flag. Each parameter becomes a controller parameter model. Its
 * type has iterables rewritten to a collection wrapper before the method's substitution is
 * applied. Path placeholder names are pulled from the path each time they are read.
 */
package com.telsaria.ampsbb.delegate.controller

import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.psi.OriginalPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiType

class ControllerDelegationMethodModel(
    method: PsiClassDelegateMethod,
    returnType: PsiDelegationTypeModel
) : PsiDelegationMethodModel(method, returnType) {
    /**
     * Captures the text inside braces, so "/users/{id}/{tab}" yields "id" and "tab"; a name stops
     * at the first closing brace.
     */
    private val pathParameterNameRegex = """\{(?<paramName>[^}]+)}""".toRegex()

    var useResponseEntity = false

    var path: String? = null
    var requestMethods: MutableSet<RequestMethod> = mutableSetOf();

    override fun createParameter(
        method: PsiClassDelegateMethod,
        parameter: PsiParameter
    ): DelegationParamModel {
        return ControllerDelegationParameterModel(
            parameter.name,
            isRequiredParameter(parameter),
            OriginalPsiTypeWrapper(processParameterType(method, parameter))
        )
    }

    /**
     * The wrapper rewrite runs before substitution, so the substitutor receives the rewritten
     * type.
     */
    private fun processParameterType(method: PsiClassDelegateMethod, parameter: PsiParameter): PsiType {
        val original = parameter.type
        val withCollectionWrap = PsiHelper.replaceIterableToCollectionWrapType(original, parameter.project)
        return method.substitute(withCollectionWrap)
    }


    /**
     * Narrows params to the controller subtype and skips any entry of another type.
     */
    fun controllerParams() = params.filterIsInstance<ControllerDelegationParameterModel>()

    /**
     * Empty when path is null or has no placeholders.
     */
    val pathParameterNames: List<String>
        get() = path?.let {
            pathParameterNameRegex.findAll(it).map { it.groups["paramName"] }.mapNotNull { it?.value }.toList()
        } ?: emptyList()
}
