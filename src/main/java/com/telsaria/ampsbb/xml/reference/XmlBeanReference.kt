/*
 * For each tag local name, lists the attributes whose values name other beans, and the contributor
 * builds one attribute-value pattern from each constant.
 */
package com.telsaria.ampsbb.xml.reference

enum class XmlBeanReference(val tag: String, vararg val attrNames: String) {
    BEAN("bean", "parent", "factory-bean", "depends-on"),
    REF("ref", "bean", "parent"),
    ID_REF("idref", "bean"),
    ALIAS("alias", "name"),
    LOOKUP_METHOD("lookup-method", "bean"),
    REPLACED_METHOD("replaced-method", "replacer"),
    ENTRY("entry", "key-ref", "value-ref"),
    PROPERTY("property", "ref"),
    CONSTRUCTOR_ARG("constructor-arg", "ref")
}
