/*
 * Node type for AspectJ PSI elements, bound to the AspectJ language.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.psi

import com.telsaria.ampsbb.aop.aspectj.lang.AspectJLanguage
import com.intellij.psi.tree.IElementType

class AspectJElementType(debugName: String) : IElementType(debugName, AspectJLanguage.INSTANCE)
