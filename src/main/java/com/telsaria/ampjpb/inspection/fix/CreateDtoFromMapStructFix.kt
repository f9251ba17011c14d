/*
 * Finds the entity to preselect by walking up from the reference to its method and taking the
 * first type, return type before parameters, that resolves to a class with a domain type.
 */
package com.telsaria.ampjpb.inspection.fix

import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.pojo.PojoBeanUtils

/**
 * Creates the DTO named in a MapStruct mapper method; the domain entity among the method's return
 * and parameter types is preselected in the dialog.
 */
internal class CreateDtoFromMapStructFix(ref: PsiReference) : AbstractCreateDtoFix(ref) {
    override fun getEntity(ref: PsiReference): PojoBean? {
        val method = PsiTreeUtil.getParentOfType(ref.element, PsiMethod::class.java, false) ?: return null
        // Constructors have no return type, so only their parameters count. For example, UserDto
        // toDto(User u) skips UserDto and gives User.
        val types = listOfNotNull(method.returnType) + method.parameterList.parameters.map { it.type }
        val entityClass = types
            .mapNotNull { (it as? PsiClassType)?.resolve() }
            .firstOrNull { PojoBeanUtils.getDomainType(it) != null }
            ?: return null
        return PojoBeanFactory.getBean(entityClass)
    }
}
