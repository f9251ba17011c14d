/*
 * Binds the shared table query action to `UPDATE`.
 */
package com.telsaria.ampsbb.sql.structure.actions.generate

class TableUpdateGenerateAction : AbstractTableQueryGenerateAction(QueryGenerateId.UPDATE)
