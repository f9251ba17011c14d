/*
 * Declares a single nullable profileName property for implementing types to supply.
 */
package com.telsaria.ampsbb.jpa.datasource

interface HasSpringProfile {
    val profileName: String?
}
