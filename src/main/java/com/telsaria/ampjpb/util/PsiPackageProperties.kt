package com.telsaria.ampjpb.util

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory

/** The package name of the class's file (the property form of getPackage()). */
val PsiClass.`package`: String?
    get() = getPackage()

/** The package name of the directory (the property form of getPackage()). */
val PsiDirectory.`package`: String?
    get() = getPackage()
