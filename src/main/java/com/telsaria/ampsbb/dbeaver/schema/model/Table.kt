/*
 * A named table and its columns in the schema tree.
 */
package com.telsaria.ampsbb.dbeaver.schema.model

class Table(val name: String, val columns: List<Column>)
