/*
 * A mixin for tree nodes that work out a profile and a module name from their PSI element.
 * Implementers supply only getPsiElement, and both defaults return null when it returns null.
 */
package com.telsaria.ampsbb.structure.bean

import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.service.ProfileService
import com.intellij.psi.PsiElement

interface ProfileAwareNode {

    fun getPsiElement(): PsiElement?

    fun getProfile(): String? {
        val psi = getPsiElement() ?: return null

        val profileService = ProfileService.getInstance(psi.project)

        return profileService.getProfile(psi)
    }

    /**
     * Also null when the element belongs to no module.
     */
    fun getModuleName(): String? {
        val bean = getPsiElement()
        if (bean != null) {
            val module = bean.module
            if (module != null) {
                return module.name
            }
        }
        return null
    }
}
