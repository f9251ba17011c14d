package com.telsaria.ampjpb.palette.bean

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiParameter

enum class TypeInject(val title: String) {
    CONSTRUCTOR_OR_AUTOWIRED("Constructor/@Autowired"),
    LOOKUP("Lookup Method"),
    OBJECT_FACTORY("Object Factory");

    /**
     * Parameters get their bare name; other members get their name with call parentheses for
     * lookup and object factory injection, and null otherwise.
     */
    fun calculateInjectedName(psiMember: PsiElement): String? {
        return when (psiMember) {
            is PsiParameter -> psiMember.name
            is PsiMember -> when (this) {
                OBJECT_FACTORY,
                LOOKUP -> psiMember.name?.let { it + "()" }
                else -> null
            }
            else -> null
        }
    }
}
