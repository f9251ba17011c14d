/*
 * Binds the shared table query action to `DELETE`.
 */
package com.telsaria.ampsbb.sql.structure.actions.generate

class TableDeleteGenerateAction : AbstractTableQueryGenerateAction(QueryGenerateId.DELETE)
