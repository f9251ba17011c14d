/*
 * Holds a smart pointer to a listener class plus a flag, defaulting to true, for whether it sits
 * in the current class.
 */
package com.telsaria.ampjpb.model

import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer

class EntityListener(val listenerClassPointer: SmartPsiElementPointer<PsiClass>,
                     val isInCurrentClass: Boolean = true)
