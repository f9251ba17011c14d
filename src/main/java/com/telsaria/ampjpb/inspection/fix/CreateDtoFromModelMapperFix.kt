/*
 * Finds the entity to preselect from the first argument of the call around the reference. Its
 * static type must resolve to a class with a domain type; otherwise nothing is preselected.
 */
package com.telsaria.ampjpb.inspection.fix

import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.pojo.PojoBeanUtils

/**
 * Creates the DTO named in `modelMapper.map(source, Dto.class)`; the source's class, when it is a
 * domain entity, is preselected in the dialog.
 */
internal class CreateDtoFromModelMapperFix(ref: PsiReference) : AbstractCreateDtoFix(ref) {
    override fun getEntity(ref: PsiReference): PojoBean? {
        // The lookup is strict, so this is the nearest call around the reference. For example, a
        // reference to UserDto gives map(user, UserDto.class), whose first argument is user.
        val call = PsiTreeUtil.getParentOfType(ref.element, PsiMethodCallExpression::class.java, true) ?: return null
        val source = call.argumentList.expressions.firstOrNull() ?: return null
        val sourceClass = (source.type as? PsiClassType)?.resolve() ?: return null
        return if (PojoBeanUtils.getDomainType(sourceClass) != null) PojoBeanFactory.getBean(sourceClass) else null
    }
}
