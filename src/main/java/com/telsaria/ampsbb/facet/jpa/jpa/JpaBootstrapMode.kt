/*
 * Lists the JPA bootstrap modes a configuration can choose from.
 */
package com.telsaria.ampsbb.facet.jpa.jpa

enum class JpaBootstrapMode {

    DEFAULT,

    DEFERRED,

    LAZY
}
