/*
 * Lists, for every direct or indirect inheritor of a generic class, what that inheritor puts in
 * place of the class's first type parameter, as lazily mapped search results.
 */
package com.telsaria.ampintellij.util

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiSubstitutor
import com.intellij.psi.PsiTypeParameter
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.util.TypeConversionUtil
import com.intellij.util.Query

/**
 * What an inheritor binds the base class's (first) type parameter to: the type's text, and whether it is a real
 * class (not a type parameter of the inheritor, left generic).
 */
class InheritorTypeBinding(val inheritor: PsiClass, val boundType: String?, val isConcreteType: Boolean)

/** For each inheritor of the generic base class in the scope, what it binds the type parameter to; null for a base with none. */
fun collectInheritorTypeBindings(project: Project, baseClass: PsiClass, scope: GlobalSearchScope): Query<InheritorTypeBinding>? {
    val typeParameter = baseClass.typeParameters.firstOrNull() ?: return null
    /**
     * The deep search also yields indirect inheritors, and the substitutor carries the base's type
     * parameter through each inheritor's chain of supertypes. So `class UserRepo : Repo<User>`
     * gives "User", which is concrete, while `class Base<T> : Repo<T>` gives "T", which is not.
     */
    return ClassInheritorsSearch.search(baseClass, scope, true).mapping { inheritor ->
        val type = TypeConversionUtil.getSuperClassSubstitutor(baseClass, inheritor, PsiSubstitutor.EMPTY).substitute(typeParameter)
        val concrete = type is PsiClassType && type.resolve().let { it != null && it !is PsiTypeParameter }
        InheritorTypeBinding(inheritor, type?.canonicalText, concrete)
    }
}
