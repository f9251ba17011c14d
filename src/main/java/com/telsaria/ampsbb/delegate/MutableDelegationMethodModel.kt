/*
 * Editable copy of one delegation method model, seeded from the original's name, return type and
 * parameters, with empty modifier and initializer lists.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationMethodModifier
import com.telsaria.ampsbb.delegate.model.DelegationParamModel

class MutableDelegationMethodModel(val methodModel: DelegationMethodModel) {
    var methodName: String = methodModel.methodName

    var modifiers: MutableList<DelegationMethodModifier> = mutableListOf()

    var returnTypeModel = MutableDelegationTypeModel(methodModel.returnType)

    var paramsModels: Map<DelegationParamModel, MutableParamDelegationTypeModel> =
        methodModel.params.associateWith{MutableParamDelegationTypeModel(it)}

    /**
     * Seeded with every parameter's result name; duplicate names collapse into one entry because
     * this is a set.
     */
    val alreadyDefinedVariables: MutableSet<String> = methodModel.params.map{it.resultName}.toMutableSet()

    val parameterInitializedExpressions: MutableList<ParameterInitializedExpressionGenerator> = mutableListOf()
}
