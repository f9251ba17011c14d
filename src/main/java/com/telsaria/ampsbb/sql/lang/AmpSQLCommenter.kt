/*
 * Supplies SQL comment markers: a dashed line prefix with a trailing space, and C-style block
 * delimiters.
 */
package com.telsaria.ampsbb.sql.lang

import com.intellij.lang.Commenter

/**
 * [AmpSQLLanguage] commenter
 */
class AmpSQLCommenter : Commenter {
    override fun getLineCommentPrefix(): String = "-- "

    override fun getBlockCommentPrefix(): String = "/*"

    override fun getBlockCommentSuffix(): String = "*/"

    /**
     * Commented-out blocks use the same delimiters as ordinary block comments.
     */
    override fun getCommentedBlockCommentPrefix(): String = "/*"

    override fun getCommentedBlockCommentSuffix(): String = "*/"

}
