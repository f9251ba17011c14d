/*
 * Pairs a target directory with a class name in two read-only properties.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables.ui

import com.intellij.psi.PsiDirectory

class ClassTemplate(val psiDirectory: PsiDirectory, val className: String)
