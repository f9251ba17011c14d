@file:JvmName("EnumSecurityMethodItemKt")

package com.telsaria.ampsbb.inspector.impl.bean.security.item

import com.telsaria.ampintellij.util.resolveMethod
import com.telsaria.ampsbb.inspector.impl.bean.security.SecurityInspectorModel
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod

// First configured method taking exactly one parameter
internal fun defaultPsiMethod(model: SecurityInspectorModel, methodPath: String): UMethod? {
    // Null when the path reads nothing; the result is then null too.
    val methods = model.securityReader(methodPath) { psiMethods() }
    return methods
            ?.firstOrNull { (it as UMethod).parameterList.parametersCount == 1 } as UMethod?
}

// First method call whose resolved method takes exactly one parameter
internal fun defaultMethodCall(model: SecurityInspectorModel, methodPath: String): UExpression? {
    // Calls that do not resolve to a method are skipped, as are calls to methods taking zero or
    // several parameters.
    return model.securityReader(methodPath) { methodCalls() }
            ?.firstOrNull { (it as UExpression).resolveMethod()?.uastParameters?.size == 1 } as UExpression?
}
