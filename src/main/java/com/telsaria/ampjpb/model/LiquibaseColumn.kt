/*
 * A column name and datatype, with an optional owning table.
 */
package com.telsaria.ampjpb.model

class LiquibaseColumn(val name: String, val type: Datatype, val table: LiquibaseTable?)
