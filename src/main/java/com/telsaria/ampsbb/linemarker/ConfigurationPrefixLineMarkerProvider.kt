/*
 * Adds gutter markers to methods annotated with Spring's ConfigurationProperties, linking each one
 * to the property entries that share the annotation's prefix. Each candidate element is converted
 * to UAST, so Java and Kotlin methods follow the same path. The prefix is read from the
 * annotation, property elements are searched across the whole project, and a marker is built only
 * when that search finds something.
 */
package com.telsaria.ampsbb.linemarker

import com.telsaria.ampjpb.linemarker.JpaLineMarkerProvider
import com.telsaria.ampjpb.linemarker.SimpleLineMarker
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.configuration.ConfigurationPropertiesNode
import com.telsaria.ampsbb.structure.configuration.WithoutFiltering
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

/**
 * Shows line marker on @ConfigurationProperties method to navigate to properties those have the same prefix.
 */
class ConfigurationPrefixLineMarkerProvider : JpaLineMarkerProvider() {
    override fun doCollectSlowLineMarkers(elements: List<PsiElement>, result: MutableCollection<in LineMarkerInfo<*>>, project: Project) {
        val markers = elements
            .map { it.toUElement() }
            .filterIsInstance<UMethod>()
            .mapNotNull {
                val psiMethod = it.javaPsi as? PsiMethod ?: return@mapNotNull null

                val configurationPropertiesAnnotation = psiMethod.getAnnotation("org.springframework.boot.context.properties.ConfigurationProperties")
                        ?: return@mapNotNull null

                // Only values written explicitly in the annotation are read. prefix wins over
                // value, and a method whose annotation sets neither gets no marker.
                val prefix = AnnotationUtil.getDeclaredStringAttributeValue(
                    configurationPropertiesAnnotation,
                    "prefix"
                ) ?: AnnotationUtil.getDeclaredStringAttributeValue(
                    configurationPropertiesAnnotation,
                    "value"
                ) ?: return@mapNotNull null

                // A dot is appended before searching, so prefix app.mail becomes the search string
                // app.mail., and no filter is applied to what is found.
                val propertiesElements = ConfigurationPropertiesNode
                    .searchPropertyElementsByPrefix(project, "$prefix.", WithoutFiltering.INSTANCE)

                val tooltipText = getClassesTooltip(propertiesElements, SpringBundle.title("refers.to.properties"))

                if (propertiesElements.isNotEmpty()) {
                    // The marker is anchored on the method's UAST anchor and carries the found
                    // property elements as its navigation targets.
                    SimpleLineMarker.create(it.uastAnchor?.sourcePsi, SpringIcons.properties12Icon, tooltipText, propertiesElements)
                } else {
                    null
                }
            }
        markers.forEach { result.add(it) }
    }
}
