package com.telsaria.ampsbb.dbeaver.schema.provider

/**
 * Thrown when DBeaver has no datasource for the connection asked about.
 */
class NoDatasourceException(message: String) : Exception(message)
