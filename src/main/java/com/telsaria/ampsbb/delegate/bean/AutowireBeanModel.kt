/*
 * Holds the field name, classes and optional qualifier for injecting a bean.
 */
package com.telsaria.ampsbb.delegate.bean

import com.intellij.psi.PsiClass

class AutowireBeanModel(var fieldName: String, var sourceClass: PsiClass, var targetClass: PsiClass?, val qualifier: String? = null)
