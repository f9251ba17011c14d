/*
 * A delegate component that also belongs to an element group.
 */
package com.telsaria.ampsbb.delegate.model

import com.telsaria.ampsbb.delegate.ElementGroup

interface DelegateElement : DelegateComponent {

    val elementGroup: ElementGroup
}
