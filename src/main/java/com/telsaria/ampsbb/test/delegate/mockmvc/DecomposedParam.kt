/*
 * Turns one field of an endpoint parameter object into its own optional request parameter and
 * tracks the dotted path from the parent name.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc

import com.telsaria.ampsbb.json.service.JsonGeneratorService
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.intellij.psi.PsiField

class DecomposedParam(
        val parentName: String,
        parentParam: EndpointParam,
        classField: PsiField
) : EndpointParam.RequestParam(parentParam.psiParameter!!) {
    /**
     * For a nested parent named "user" and a parentName of "address", the path is "user.address",
     * so a field "city" gives "user.address.city".
     */
    private val parentPath = if (parentParam is DecomposedParam) {
        "${parentParam.parentName}.$parentName"
    } else {
        parentName
    }

    val fieldPath = "$parentPath.${classField.name}"

    override val required: Boolean = false

    /**
     * Nested fields take the parent's default, and pageable fields ask the pageable variable.
     * Other fields get a generated default for their type, or an empty string if none is
     * generated.
     */
    override val defaultValue: String = when (parentParam) {
        is DecomposedParam -> parentParam.defaultValue
        is EndpointParam.PageableVariable -> parentParam.getDefaultValueFor(classField) ?: ""
        else -> JsonGeneratorService.getInstance(classField.project).getDefaultValue(classField.type) ?: ""
    }
}
