package com.telsaria.ampsbb.spring.data.query.method.completion

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType

/**
 * returnType is null when no type is written yet, as for a method declaration without a type.
 */
data class QueryMethodCompletionRequest(val parentRepoClass: PsiClass, val returnType: PsiType?, val isPostfixCompletion: Boolean) {

    companion object
}
