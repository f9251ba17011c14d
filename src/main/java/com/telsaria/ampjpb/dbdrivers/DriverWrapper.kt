/*
 * Forwards every Driver call unchanged to the wrapped driver, so that DbDriversManager can
 * register it with DriverManager. Its driver property is read to compare the inner class name when
 * looking up, replacing or deregistering registered drivers.
 */
package com.telsaria.ampjpb.dbdrivers

import java.sql.Connection
import java.sql.Driver
import java.sql.DriverPropertyInfo
import java.sql.SQLException
import java.util.Properties
import java.util.logging.Logger

public class DriverWrapper(
    val driver: Driver
) : Driver {

    @Throws(SQLException::class)
    override fun acceptsURL(url: String) = driver.acceptsURL(url)

    @Throws(SQLException::class)
    override fun connect(url: String?, properties: Properties?): Connection? = driver.connect(url, properties)

    override fun getMajorVersion() = driver.majorVersion

    override fun getMinorVersion() = driver.minorVersion

    override fun getParentLogger(): Logger = driver.parentLogger

    @Throws(SQLException::class)
    override fun getPropertyInfo(url: String?, properties: Properties?): Array<DriverPropertyInfo> = driver.getPropertyInfo(url, properties)

    override fun jdbcCompliant() = driver.jdbcCompliant()
}
