/*
 * Holds application-wide options for bean navigation in one app-level service, which the settings
 * dialog reads and writes through property references. Only enablePreview is backed by the
 * IntelliJ properties component. The other options are plain fields on the single service
 * instance.
 */
package com.telsaria.ampsbb.bean.navigation.settings

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.util.propComponentProperty
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import org.jetbrains.annotations.Nls

/**
 * Configuration settings class for Bean Navigation.
 */
@Service(Service.Level.APP)
class BeanNavigationSettings {

    companion object {
        /**
         * Fetches the service from the application. A null result throws with the class name,
         * classloader and current client id, so a missing registration fails here and not later as
         * a null.
         */
        fun getInstance(): BeanNavigationSettings {
            val serviceClass = BeanNavigationSettings::class.java
            return ApplicationManager.getApplication().getService(serviceClass)
                ?: throw RuntimeException("Cannot find service ${serviceClass.name} (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})")
        }
    }

    /**
     * Default false; the null project argument makes the stored value application-wide, not per
     * project.
     */
    var enablePreview: Boolean by propComponentProperty(null, false)

    var horizontalSplit: Boolean = true
    var rootVisible: Boolean = false
    var showVariableLocationString: Boolean = true
    var showTypeForVariableInLocationString: Boolean = false
    var showSectionIcons: Boolean = false

    @Nls(capitalization = Nls.Capitalization.Title)
    var refersToCaption: String = "Refers To"

    @Nls(capitalization = Nls.Capitalization.Title)
    var referencedByCaption: String = "Referenced By"

}
