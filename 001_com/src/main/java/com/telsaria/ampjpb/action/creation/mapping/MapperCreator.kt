package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.util.isNullable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMember

/**
 * Attributes with no resolvable member are treated as non-nullable.
 */
fun EntityAttribute.isNullable(project: Project? = null): Boolean {
    val member = asPsiMember(project)
    if (member != null)
        return member.isNullable()
    return false
}

/**
 * Model attributes resolve only when a project is given and a member reference exists; the field
 * lookup also searches superclasses. Other attribute kinds give null.
 */
fun EntityAttribute.asPsiMember(project: Project? = null): PsiMember? {
    if (this is EntityAttributePsi) {
        return this.member
    } else if (this is EntityAttributeModel && project != null) {
        this.memberRef?.let {
            val pc = ClassFinder.findClass(project, it.entityFqn)
            return pc?.findFieldByName(it.attrName, true)
        }
    }
    return null
}
