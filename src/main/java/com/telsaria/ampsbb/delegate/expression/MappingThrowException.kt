/*
 * Contract exposing an exception class as a string.
 */
package com.telsaria.ampsbb.delegate.expression

interface MappingThrowException {
    val exceptionClass: String
}
