/*
 * A delegate component naming a method and its optional method group.
 */
package com.telsaria.ampsbb.delegate.model

interface DelegateMethod : DelegateComponent {
    val methodName: String
    val group: MethodGroup?
}
