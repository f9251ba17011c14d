@file:JvmName("ProfileServiceKt")

package com.telsaria.ampsbb.service

import com.intellij.psi.PsiElement

/**
 * Checks if [this] is in one of the given profiles, as defined by [ProfileService].
 * @return true if this is in one of the profiles or [this] has no profile
 */
fun PsiElement.isInProfiles(profiles: List<String>?): Boolean {
    // A null profile list means no filter, so every element matches.
    if (profiles == null)
        return true

    // An element with no profile gives null, and null != false is true, so it matches.
    return ProfileService.getInstance(project).getProfile(this)?.let {
        profiles.contains(it)
    } != false
}
