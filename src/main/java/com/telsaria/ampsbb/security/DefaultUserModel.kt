/*
 * Holds one user entry (name, password and role names), all empty by default.
 */
package com.telsaria.ampsbb.security

class DefaultUserModel(
  var name: String = "",
  var password: String = "",
  var roles: List<String> = emptyList(),
) : SecurityModel()
