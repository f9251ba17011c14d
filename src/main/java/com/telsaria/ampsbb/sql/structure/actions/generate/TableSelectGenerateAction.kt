/*
 * Binds the shared table query action to `SELECT`.
 */
package com.telsaria.ampsbb.sql.structure.actions.generate

class TableSelectGenerateAction : AbstractTableQueryGenerateAction(QueryGenerateId.SELECT)
