/*
 * Lets code read and write this flag on any constraint type that has it.
 */
package com.telsaria.ampjpb.model.constraint

/** A constraint with Hibernate's ignoreNonDigitCharacters flag (null: not set). */
interface IgnoreNonDigitConstraint {
    var ignoreNonDigitCharacters: Boolean?
}
