/*
 * Turns a string at an offset inside a PSI element into Java class references, using a provider
 * with advanced resolve switched on.
 */
package com.telsaria.ampsbb.properties.reference

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.resolve.reference.impl.providers.JavaClassReferenceProvider
import com.intellij.psi.impl.source.resolve.reference.impl.providers.JavaClassReferenceSet

class PropertiesJavaClassReferenceSet(str: String, element: PsiElement, startInElement: Int):
    JavaClassReferenceSet(str, element, startInElement, false, JavaClassReferenceProvider().apply {
      setOption(JavaClassReferenceProvider.ADVANCED_RESOLVE, true)
    })
