/*
 * Walks a dotted path from a root class, resolving each name with EntityUtil and stepping to the
 * property's class, or to a collection's last type argument. The class reached at the end becomes
 * propertyType.
 */
package com.telsaria.ampjpb.intention

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.telsaria.ampjpb.util.EntityUtil

/**
 * A dotted property path from a root class ("owner.address.city"), resolved property by property;
 * a collection property continues with its element type.
 */
class PropertyPath private constructor(val path: String, val root: PsiClass, val propertyType: PsiClass?) {

    companion object {
        /** Never throws: a path that can't be followed has a null [propertyType]. */
        @JvmStatic
        fun fromSafely(path: String, root: PsiClass): PropertyPath {
            var current: PsiClass? = root
            for (name in path.split('.')) {
                // Once a step resolves to no class, the rest of the path is skipped and
                // propertyType stays null. For example, a Pet root with "owner.address.city" ends
                // on city's class.
                val owner = current ?: break
                val type = EntityUtil.getPropertyType(EntityUtil.getProperty(owner, name))
                current = resolveClass(type)
            }
            return PropertyPath(path, root, current)
        }

        private fun resolveClass(type: PsiType?): PsiClass? {
            val classType = type as? PsiClassType ?: return null
            if (EntityUtil.isCollectionType(classType)) {
                return (classType.parameters.lastOrNull() as? PsiClassType)?.resolve()
            }
            return classType.resolve()
        }
    }
}
