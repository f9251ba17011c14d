/*
 * Wraps a repository PsiClass as a delegate element in the Repositories group.
 */
package com.telsaria.ampsbb.delegate.repository

import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.intellij.psi.PsiClass

class RepositoryDelegateClass(psiClass: PsiClass) : PsiDelegateClass(psiClass, RepositoryDelegateExtension.GROUP)
