/*
 * Source of candidate type wrappers offered for a delegate.
 */
package com.telsaria.ampsbb.delegate.type

import com.telsaria.ampsbb.delegate.model.TypeWrapper

interface TypeLoader {
    fun load(): List<TypeWrapper>
}
