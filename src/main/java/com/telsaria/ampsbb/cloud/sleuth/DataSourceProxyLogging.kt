/*
 * Lists four output targets for datasource proxy logging.
 */
package com.telsaria.ampsbb.cloud.sleuth

enum class DataSourceProxyLogging {
    SYSOUT,
    SLF4J,
    COMMONS,
    JUL
}
