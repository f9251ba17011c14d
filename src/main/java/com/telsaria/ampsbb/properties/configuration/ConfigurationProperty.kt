package com.telsaria.ampsbb.properties.configuration

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.model.Datatypes
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope

data class ConfigurationProperty(
    val project: Project,
    val name: String,
    var type: String?,
    var sourceType: String?,
    var sourceMethod: String?,
    var description: String?,
    var defaultValue: Any?,
    var deprecated: Boolean = false,
    var deprecation: Any? = null,
) {
    /**
     * False when type is null; otherwise true only if the type's external full name equals the Map
     * collection datatype's fqn.
     */
    val isMapType: Boolean
        get() {
            val propertyType = type ?: return false
            val fqn = Fqn.ofFullName(propertyType)
            return Datatypes.CollectionDatatype.Map.fqn == fqn.externalFullName
        }
}

/**
 * The class that declares the property, the metadata's source type (nested classes written with
 * '$'), or null when the metadata names none or the class is not found.
 */
fun ConfigurationProperty.findBeanClass(): PsiClass? {
    val fqn = sourceType?.replace('$', '.') ?: return null
    return JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project))
}

/**
 * The getter of the property in its declaring class; the last key segment in camel case names it,
 * e.g. "max-file-size" gives getMaxFileSize (or isMaxFileSize).
 */
fun ConfigurationProperty.findGetter(): PsiMethod? {
    val beanClass = findBeanClass() ?: return null
    val propertyName = name.substringAfterLast('.').split('-', '_')
        .filter { it.isNotEmpty() }
        .joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
    return sequenceOf("get$propertyName", "is$propertyName")
        .flatMap { beanClass.findMethodsByName(it, true).asSequence() }
        .firstOrNull { it.parameterList.parametersCount == 0 }
}
