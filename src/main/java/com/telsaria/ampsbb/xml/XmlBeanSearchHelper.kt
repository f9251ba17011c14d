/*
 * A project-level service that finds Spring XML bean files and bean definitions through the DOM
 * model. The first two methods return candidate files or parsed file elements whose root is
 * BeansDomElement, and findBeanTags builds on the second. Every search defaults to project scope.
 */
package com.telsaria.ampsbb.xml

import com.telsaria.ampsbb.xml.dom.BeansDomElement
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlTag
import com.intellij.util.indexing.DumbModeAccessType
import com.intellij.util.xml.DomFileElement
import com.intellij.util.xml.DomService

@Service(Service.Level.PROJECT)
class XmlBeanSearchHelper(val project: Project) {
    fun findAllBeansFiles(searchScope: GlobalSearchScope = GlobalSearchScope.projectScope(project)): Collection<VirtualFile> =
        DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode<Collection<VirtualFile>, Nothing> {
            DomService.getInstance().getDomFileCandidates(BeansDomElement::class.java, project, searchScope)
        }

    fun findAllBeansElements(searchScope: GlobalSearchScope = GlobalSearchScope.projectScope(project)): List<DomFileElement<BeansDomElement>> =
        DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode<List<DomFileElement<BeansDomElement>>, Nothing> {
            DomService.getInstance().getFileElements(BeansDomElement::class.java, project, searchScope)
        }

    fun findBeanTags(name: String, searchScope: GlobalSearchScope = GlobalSearchScope.projectScope(project)): Sequence<XmlTag> =
        findAllBeansElements(searchScope).asSequence()
            .map { it.rootElement }
            .flatMap { it.allBeans }
            .filter { it.isMyName(name) }
            .mapNotNull { it.xmlTag }

    companion object {
        fun getInstance(project: Project): XmlBeanSearchHelper {
            return project.service()
        }
    }
}
