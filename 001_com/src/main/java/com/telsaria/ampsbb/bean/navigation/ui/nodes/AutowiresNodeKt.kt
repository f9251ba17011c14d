@file:JvmName("AutowiresNodeKt")

package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.intellij.psi.PsiClass
import com.intellij.psi.util.PsiUtil

/**
 * Interfaces count as abstract too, since neither can be instantiated directly.
 */
internal fun PsiClass.isAbstract() = isInterface || PsiUtil.isAbstractClass(this)
