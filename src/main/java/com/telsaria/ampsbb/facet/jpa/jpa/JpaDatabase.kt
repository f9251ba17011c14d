/*
 * Lists the database kinds a JPA configuration can choose, plus DEFAULT.
 */
package com.telsaria.ampsbb.facet.jpa.jpa

enum class JpaDatabase {

    DEFAULT,

    DB2,

    DERBY,

    H2,

    HANA,

    HSQL,

    INFORMIX,

    MYSQL,

    ORACLE,

    POSTGRESQL,

    SQL_SERVER,

    SYBASE
}
