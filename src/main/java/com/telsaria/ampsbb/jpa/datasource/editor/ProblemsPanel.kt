/*
 * Contract for a Swing component whose state is refreshed per DbType.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.telsaria.ampjpb.model.dbtype.DbType
import javax.swing.JComponent

interface ProblemsPanel {

    val component: JComponent

    fun updatePanelState(dbType: DbType)
}
