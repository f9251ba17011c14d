/*
 * Carries the settings for generating a bean class, from its name, package and target directory to
 * scope, profiles, dependencies, language, optional interface and bean type;
 * SpringComponentCreator reads it.
 */
package com.telsaria.ampsbb.action.bean.component

import com.intellij.lang.Language
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory

class ComponentModel(
    val className: String,
    val packageName: String,
    val targetDirectory: PsiDirectory,
    val beanName: String,
    val scope: ScopeType,
    val profiles: List<String>,
    val dependsBeans: List<PsiClass>,
    val isTransactional: Boolean,
    val language: Language,
    val interfaceClass: PsiClass?,
    val beanType: SpringBeanType,
)
