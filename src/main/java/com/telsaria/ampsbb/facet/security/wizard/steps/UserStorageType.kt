/*
 * Enumerates four user storage kinds as plain constants without extra data.
 */
package com.telsaria.ampsbb.facet.security.wizard.steps

enum class UserStorageType {
    IN_MEMORY,
    JDBC,
    JPA,
    CUSTOM
}
