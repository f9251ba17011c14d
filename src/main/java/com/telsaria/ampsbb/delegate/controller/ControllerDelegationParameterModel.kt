/*
 * Adds controller data to a delegated parameter: how it binds to the request, an optional alias
 * and a validation flag. Two project-aware checks classify its resolved type. Both report true
 * when no result type is present.
 */
package com.telsaria.ampsbb.delegate.controller

import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampjpb.util.isPrimitive
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationParameterModel
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.model.spring.controller.param.ClassParameterProvider
import com.telsaria.ampsbb.model.spring.controller.param.RequestParameterProvider
import com.telsaria.ampsbb.util.isCharSequence
import com.telsaria.ampsbb.util.isNumber
import com.telsaria.ampsbb.util.isTemporal
import com.telsaria.ampsbb.util.isUUID
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTypesUtil

class ControllerDelegationParameterModel(
    name: String,
    isRequired: Boolean,
    type: PsiTypeWrapper
) : PsiDelegationParameterModel(name, isRequired, type) {
    /**
     * Stays None until a binding kind is assigned.
     */
    var requestType: RequestParameterType = RequestParameterType.None

    /**
     * Request value alias (like `@RequestParam("alias")`).
     */
    var alias: String? = null

    /**
     * Whether we should validate parameter.
     */
    var validate = false

    /**
     * The alias if it is set and not blank, otherwise the result name.
     */
    val aliasOrName: String?
        get() = if (alias.isNullOrBlank()) this.resultName else alias

    /**
     * Counts as simple when the platform-specific form of the type is primitive, temporal,
     * numeric, a character sequence or a UUID. A missing result type also counts.
     */
    fun isPrimitive(project: Project): Boolean {
        val type = resultType?.type ?: return true
        val platformSpecificType = PlatformSpecificTypeProvider.getInstance(project)
            .getPlatformSpecificType(JavaLanguage.INSTANCE, type)
        return platformSpecificType.isPrimitive || platformSpecificType.isTemporal || platformSpecificType.isNumber
            || platformSpecificType.isCharSequence || platformSpecificType.isUUID
    }

    /**
     * True when the class of any class-based request parameter provider is assignable from this
     * type, meaning the type is that class or a subtype of it. Providers with no class are
     * skipped.
     */
    fun isPredefined(project: Project): Boolean {
        val type = resultType?.type ?: return true
        val predefinedParams = RequestParameterProvider.providers(project).filterIsInstance<ClassParameterProvider>()
        return predefinedParams.asSequence().mapNotNull { it.psiClass }
            .any { PsiTypesUtil.getClassType(it).isAssignableFrom(type) }
    }
}
