/*
 * Pairs a CRUD controller method type with a nullable path and an optional PSI element anchor.
 */
package com.telsaria.ampsbb.delegate.crud

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer

data class CrudControllerMethodContext(val type: CrudControllerMethodType,
                                       val path: String?,
                                       val anchor: SmartPsiElementPointer<PsiElement>? = null)
