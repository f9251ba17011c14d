/*
 * Represents a controller method as a delegate entry for web test generation, carrying the
 * EndpointInfo with its URL and HTTP methods. Rendering shows the method name, the URL path in
 * grey and an HTTP-method icon.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc

import com.telsaria.ampsbb.delegate.model.DelegateComponent
import com.telsaria.ampsbb.delegate.model.MethodGroup
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.service.security.toUrlPath
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes

/**
 * The group may be null and is passed unchanged to PsiClassDelegateMethod.
 */
class WebTestDelegateMethod(
        group: MethodGroup?,
        sourceClass: PsiClass,
        psiMethod: PsiMethod,
        val endpointInfo: EndpointInfo
) : PsiClassDelegateMethod(group, sourceClass, psiMethod) {

    override fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes) {
        textRenderer.append(psiMethod.name, baseTextAttributes)
        textRenderer.append(" ", baseTextAttributes)
        textRenderer.append(endpointInfo.url.toUrlPath(), SimpleTextAttributes.GRAYED_ATTRIBUTES)
        // A single HTTP method gets its own icon. Zero methods, or several such as GET and POST
        // together, fall back to the mixed icon.
        textRenderer.icon = if(endpointInfo.method.size == 1) SpringIcons.Methods.getIcon(endpointInfo.method.first()) else SpringIcons.Methods.mixedIcon32
        textRenderer.toolTipText = SpringBundle.message("spring.delegate.viewOriginalMethodHelp")
    }

    // All endpoint methods compare as equal
    override fun compareTo(other: DelegateComponent): Int = 0

}
