/*
 * Names and namespace URIs used to read Spring XML bean definitions: the tag and attribute names
 * of the beans schema, plus the separators allowed inside a name attribute.
 */
package com.telsaria.ampsbb.xml

object XmlBeanConstants {

    const val XML_NS = "http://www.springframework.org/schema/beans"
    /**
     * C_NS and P_NS are Spring's shorthand namespaces for constructor arguments (c:) and
     * properties (p:) written as attributes.
     */
    const val C_NS = "http://www.springframework.org/schema/c"
    const val P_NS = "http://www.springframework.org/schema/p"

    object Tag {
        const val BEANS = "beans"

        const val BEAN = "bean"
        const val ALIAS = "alias"

        const val PROPERTY = "property"
        const val CONSTRUCTOR_ARG = "constructor-arg"

        const val LIST = "list"
        const val SET = "set"
        const val ARRAY = "array"
        const val MAP = "map"
        const val ENTRY = "entry"

        const val KEY = "key"
        const val REF = "ref"
        const val ID_REF = "idref"

        const val LOOKUP_METHOD = "lookup-method"
        const val REPLACED_METHOD = "replaced-method"
    }

    object Attr {
        const val ID = "id"
        const val NAME = "name"
        const val ALIAS = "alias"
        const val CLAZZ = "class"
        const val PARENT = "parent"
        const val FACTORY_BEAN = "factory-bean"
        const val DEPENDS_ON = "depends-on"

        const val BEAN = "bean"
        const val REPLACER = "replacer"

        const val KEY_REF = "key-ref"
        const val VALUE_REF = "value-ref"
        const val REF = "ref"
    }

    /**
     * A name attribute may list several names. For example, name="a,b;c d" holds a, b, c and d.
     */
    val beanNamesDelimiters = charArrayOf(',', ';', ' ')
}
