/*
 * Lets a type report, through hasMapper, whether it has a mapper.
 */
package com.telsaria.ampsbb.delegate.model.psi

interface HasLibraryMapper {
    fun hasMapper(): Boolean
}
