/*
 * Contract for testing a connection from a template and the editor's view model.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

interface TestConnectionHandler {

    fun testConnection(dbTemplate: DbTemplate, viewModel: DbPropertiesEditor.ViewModel)
}
