package com.telsaria.ampintellij.properties.impl

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.intellij.psi.PsiElement

class StubSpringProperty(
    override val key: String,
    override var value: String = "",
    override val source: PropertySource? = null,
    /**
     * Points at the source file unless given, as there is no PSI element for the key itself.
     */
    override val psiElement: PsiElement? = source?.file
) : SpringProperty{
    /**
     * Always false, since valid is never set to true.
     */
    override val isValid: Boolean
        get() = valid

    /**
     * Stub properties have no backing element to delete.
     */
    override fun delete(): Nothing {
        throw UnsupportedOperationException()
    }


    private var valid: Boolean = false;
}
