/*
 * Wraps a repository PsiClass behind a smart pointer so the inspector model survives reparses of
 * the file. All access goes through psiClassOrNull: psiClass throws once the pointer is dead,
 * while isExpired and getPsiElement let callers check first. The presentation and
 * resolveDomainEntity both work out the repository's domain type from its supertypes, the first
 * through RepositorySearch and the second through generic substitution against the Spring Data
 * repository class. Instances come only from getInstance, because the constructor is private.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.JpaClassInspectorModel
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiJavaCodeReferenceElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.psi.util.TypeConversionUtil

class RepositoryPsi private constructor(psiClass: PsiClass) : JpaClassInspectorModel {

    val project: Project = psiClass.project

    /**
     * A smart pointer is kept instead of the PsiClass itself, because a plain PsiClass reference
     * becomes invalid after a reparse.
     */
    private val psiClassPointer = SmartPointerManager.getInstance(project).createSmartPsiElementPointer(psiClass)

    override val psiClass: PsiClass
        get() {
            val pc = psiClassOrNull ?: error("Repository PsiClass from SmartPsiElementPointer is null. The PsiClass reparse has completely invalidated the pointer (for example, the element referenced by the pointer has been deleted). This may be due to misuse of the cache.")
            // If a resolver exists for the class and returns a class, that class replaces the
            // pointer's class; otherwise the pointer's class is returned unchanged.
            return EntityPsiClassResolver.getInstance(pc)?.resolveClass(pc) ?: pc
        }

    val psiClassOrNull: PsiClass? get() = EntityUtil.ra(Computable { psiClassPointer.element })

    override val packageName: String
        get() = ClassUtil.extractPackageName(psiClass.qualifiedName)

    override val className: String
        get() = psiClass.name.orEmpty()

    override fun getPsiElement(): PsiElement? = psiClassOrNull

    override fun isExpired(): Boolean = psiClassOrNull == null

    override fun getPresentation(): InspectorModel.InfoPresentation {
            val psiClass = psiClass
            val projectRepositories = RepositorySearch.getInstance(project)
            // If no domain type is found, the placeholder is used, so the second label becomes
            // "RepositoryDomain"; a canonical text of "com.shop.Order" gives "Order".
            val domainType = projectRepositories.getDomainType { psiClass.superTypes }
            val domainFqn = domainType?.canonicalText ?: "unknown.RepositoryDomain"
            return InspectorModel.InfoPresentation(psiClass.name ?: "UnknownRepository", ClassUtil.extractClassName(domainFqn), JpaIcons.SpringData.Repository)
        }

    /**
     * Returns the first extends-list reference that resolves to a repository or to the Spring Data
     * Repository interface; unresolved references are skipped, and the result is null when none
     * match.
     */
    val parentRepositoryRefElement: PsiJavaCodeReferenceElement? get() {
        val psiClass = psiClass
        return EntityUtil.ra(Computable {
            psiClass.extendsList?.referenceElements?.find {
                val resolvedParentClass = it.resolve() as? PsiClass ?: return@find false
                RepositorySearch.isRepository(resolvedParentClass) || "org.springframework.data.repository.Repository" == resolvedParentClass.qualifiedName
            }
        })
    }

    fun resolveDomainEntity(): PojoBean? {
        val parentClass = RepositorySearch.getSpringDataRepositoryPsiClass(project) ?: return null
        val psiClass = psiClass
        // For interface OrderRepo extends JpaRepository<Order, Long>, the substitutor lifted to
        // the Spring Data parent maps its first type parameter to Order, so the bean for Order is
        // returned; a missing parent class, or a first argument that is not a resolvable class
        // type, gives null.
        val substitutor = PsiTypesUtil.getClassType(psiClass).resolveGenerics().substitutor
        val superSubstitutor = TypeConversionUtil.getSuperClassSubstitutor(parentClass, psiClass, substitutor)
        return (superSubstitutor.substitute(parentClass.typeParameters[0]) as? PsiClassType)?.resolve()?.let { PojoBeanFactory.getBean(it) }
    }

    companion object {

        /**
         * Only way to build an instance, because the constructor is private.
         */
        fun getInstance(psiClass: PsiClass): RepositoryPsi =
            EntityUtil.raPsiCached(psiClass) { RepositoryPsi(psiClass) }

    }

}
