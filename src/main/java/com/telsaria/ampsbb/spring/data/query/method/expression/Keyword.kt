/*
 * Query method expression keywords; text returns the constant name unchanged, so OrderBy gives
 * "OrderBy".
 */
package com.telsaria.ampsbb.spring.data.query.method.expression

import com.telsaria.ampintellij.pg.PgKeepClassMembers

enum class Keyword : PgKeepClassMembers {

    By,
    And,
    Or,
    OrderBy,
    Asc,
    Desc;

    val text: String
        get() = name
}
