/*
 * Holds the inputs for generating a custom type class. The class name, target directory and source
 * language go to the shared base class. The entity type name, the parametrized flag, the custom
 * type kind and the SQL column type are kept here. The nested SqlType enum also maps integer codes
 * back to its constants.
 */
package com.telsaria.ampjpb.action.creation.customType

import com.telsaria.ampjpb.action.creation.AbstractCustomTypeCreationInfo
import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.psi.PsiDirectory

class CustomTypeCreationInfo(
    className: String,
    val entityTypeFqn: String,
    directory: PsiDirectory,
    val parametrized: Boolean,
    val type: HibernateCustomTypeType,
    val sqlType: SqlType,
    language: SourceLanguage
) : AbstractCustomTypeCreationInfo(className, directory, language) {

    /**
     * Which kind of custom type the generated class will be: basic, user or composite.
     */
    enum class HibernateCustomTypeType {
        BASIC,
        USER,
        COMPOSITE
    }

    // intValue holds the matching java.sql.Types code
    enum class SqlType(val intValue: Int) {
        BIT(-7),
        TINYINT(-6),
        SMALLINT(5),
        INTEGER(4),
        BIGINT(-5),
        FLOAT(6),
        REAL(7),
        DOUBLE(8),
        NUMERIC(2),
        DECIMAL(3),
        CHAR(1),
        VARCHAR(12),
        LONGVARCHAR(-1),
        DATE(91),
        TIME(92),
        TIMESTAMP(93),
        BINARY(-2),
        VARBINARY(-3),
        LONGVARBINARY(-4),
        BLOB(2004),
        CLOB(2005),
        BOOLEAN(16),
        NCHAR(-15),
        NVARCHAR(-9),
        LONGNVARCHAR(-16),
        NCLOB(2011);

        companion object {
            /**
             * Linear search over all constants for the first one with a matching code. Each code
             * appears only once, so 12 yields VARCHAR and 2011 yields NCLOB. A code that is not
             * listed, such as 1111, yields null.
             */
            fun getTypeByIntValue(intValue: Int): SqlType? {
                return values().find { it.intValue == intValue }
            }
        }
    }
}
