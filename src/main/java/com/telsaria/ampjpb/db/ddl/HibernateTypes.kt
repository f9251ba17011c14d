/*
 * Holds shared BasicDatatype constants, each made with createUnsafe from a fully qualified
 * Hibernate type, annotation or Java map type name.
 */
package com.telsaria.ampjpb.db.ddl

import com.telsaria.ampjpb.model.Datatypes.BasicDatatype

object HibernateTypes {
    val textType: BasicDatatype = BasicDatatype.createUnsafe("org.hibernate.type.TextType")
    val nTextType: BasicDatatype = BasicDatatype.createUnsafe("org.hibernate.type.NTextType")
    val binaryType: BasicDatatype = BasicDatatype.createUnsafe("org.hibernate.type.BinaryType")
    val nationalizedType: BasicDatatype = BasicDatatype.createUnsafe("org.hibernate.annotations.Nationalized")
    /**
     * Written as a generic Java type name, including its type arguments.
     */
    val mapStringToObject: BasicDatatype = BasicDatatype.createUnsafe("java.util.Map<java.lang.String, java.lang.Object>")
}
