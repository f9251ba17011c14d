/*
 * Contract for code that builds an initializer expression from parameter initializers and decides
 * whether a parameter's variable must be mutable. generate may return null.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.steps.methodgenerator.BaseUastDelegateMethodGenerator

interface ParameterInitializedExpressionGenerator {
    fun generate(paramInitializers: List<BaseUastDelegateMethodGenerator.ParamInitializer>): String?
    fun isMutableVariable(mutableMethodModel: MutableDelegationMethodModel, mutableParamType: MutableDelegationTypeModel): Boolean
}
