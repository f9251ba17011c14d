package com.telsaria.ampsbb.action.bean.component

import com.intellij.lang.Language
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory

/**
 * Holds the settings for one Spring bean class to generate; interfaceClass is null when no
 * interface is given, and dependsBeans and profiles may be empty.
 */
class ComponentModel(val className: String,
                     val packageName: String,
                     val targetDirectory: PsiDirectory,
                     val beanName: String,
                     val scope: ScopeType,
                     val profiles: List<String>,
                     val dependsBeans: List<PsiClass>,
                     val isTransactional: Boolean,
                     val language: Language,
                     val interfaceClass: PsiClass?,
                     val beanType: SpringBeanType)
