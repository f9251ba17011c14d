/*
 * Immutable value holding a Liquibase property's name, value and dbms.
 */
package com.telsaria.ampjpb.liquibase

data class LiquibaseProperty(val name: String, val value: String, val dbms: String)
