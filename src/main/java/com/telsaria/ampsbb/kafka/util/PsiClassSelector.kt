package com.telsaria.ampsbb.kafka.util

import com.intellij.psi.PsiClass

/**
 * Implementations may return null, for instance when the user picks nothing.
 */
interface PsiClassSelector {

    /**
     * @return selected PsiClass or null
     */
    fun select(): PsiClass?
}
