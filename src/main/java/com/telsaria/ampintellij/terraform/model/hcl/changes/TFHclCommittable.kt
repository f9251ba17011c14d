/*
 * A staged change that applies itself to its target on commit and returns that target.
 */
package com.telsaria.ampintellij.terraform.model.hcl.changes

interface TFHclCommittable<T> {
    fun commit(): T
}
