package com.telsaria.ampsbb.security.userstorage

import com.telsaria.ampsbb.security.SecurityModel

/**
 * Common base of the user storage choices (in-memory, JDBC, JPA, LDAP, custom): a security model
 * of which one kind is configured at a time.
 */
abstract class UserStorageModel : SecurityModel()
