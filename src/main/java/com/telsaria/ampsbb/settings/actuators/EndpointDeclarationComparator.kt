/*
 * Orders endpoint declarations by comparing the values their f calls return.
 */
package com.telsaria.ampsbb.settings.actuators

import kotlin.comparisons.compareValues

class EndpointDeclarationComparator : Comparator<EndpointDeclaration> {
    /**
     * compareValues treats a null result as smaller than any non-null one.
     */
    override fun compare(a: EndpointDeclaration, b: EndpointDeclaration): Int = compareValues(a.f(), b.f())
}
