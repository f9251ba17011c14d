package com.telsaria.ampsbb.facet.datasource

/**
 * Data access styles for a datasource, each with a display title.
 */
enum class DataAccess(val title: String) {
    DATA_JPA("Spring Data JPA"),
    DATA_JDBC("Spring Data JDBC"),
    JDBC_TEMPLATE("JDBC Template"),
    NONE("None")
}
