/*
 * Returns true for every database except IN_FILE and IN_MEMORY, compared by reference identity.
 */
package com.telsaria.ampintellij.docker.container.impl.security

private object ExternalDatabaseCheck : (KeycloakImage.Database) -> Boolean {

  override fun invoke(database: KeycloakImage.Database): Boolean {
    return database !== KeycloakImage.Database.IN_FILE
      && database !== KeycloakImage.Database.IN_MEMORY
  }

}
