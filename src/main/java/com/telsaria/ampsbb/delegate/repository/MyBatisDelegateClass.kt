/*
 * Wraps a MyBatis mapper PsiClass as a delegate element in the MyBatis group.
 */
package com.telsaria.ampsbb.delegate.repository

import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.intellij.psi.PsiClass

class MyBatisDelegateClass(psiClass: PsiClass) : PsiDelegateClass(psiClass, MyBatisDelegateExtension.GROUP)
