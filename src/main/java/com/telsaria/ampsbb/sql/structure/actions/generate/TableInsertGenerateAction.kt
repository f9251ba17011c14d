/*
 * Binds the shared table query action to `INSERT`.
 */
package com.telsaria.ampsbb.sql.structure.actions.generate

class TableInsertGenerateAction : AbstractTableQueryGenerateAction(QueryGenerateId.INSERT)
