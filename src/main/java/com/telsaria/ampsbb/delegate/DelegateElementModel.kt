/*
 * Pairs a delegate element with a mutable list of attached models.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegateElement

open class DelegateElementModel(val element: DelegateElement) {

    val models: MutableList<Any> = ArrayList()

}
