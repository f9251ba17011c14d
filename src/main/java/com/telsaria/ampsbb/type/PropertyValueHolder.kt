/*
 * Value holder tied to a SpringProperty, taking its PSI element when present.
 */
package com.telsaria.ampsbb.type

import com.telsaria.ampintellij.properties.SpringProperty

class PropertyValueHolder(val springProperty: SpringProperty?, value: Any?)
    : PsiValueHolder(springProperty?.psiElement, value)
