/*
 * Reports Spring Data repository methods that take a Pageable or Limit parameter and also fetch a
 * to-many association, either through an EntityGraph attributePaths entry or through a fetch join
 * in a non-native Query. checkFile runs only in Spring Data JPA projects. It converts the file to
 * UAST and keeps only repository classes whose domain class is an entity. It then hands each
 * method of those classes to collectProblems, which reports at most one problem per method, placed
 * on the limit parameter.
 */
package com.telsaria.jpql.ql.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampjpb.util.createProblem
import com.telsaria.jpql.JpqlBundle
import com.telsaria.jpql.ql.psi.JpqlFile
import com.telsaria.jpql.ql.psi.JpqlIdentifier
import com.telsaria.jpql.ql.psi.JpqlJoinExpression
import com.telsaria.jpql.ql.psi.JpqlPathReferenceExpression
import com.telsaria.jpql.ql.reference.JpqlReference
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UFile
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

class JpaPaginationApplyingInMemoryInspection : LocalInspectionTool() {

  override fun getGroupDisplayName(): String = MainResourceBundle.message("plugin.name")

  /**
   * Returns an empty array when the project is not Spring Data JPA or the file has no UAST form;
   * otherwise it returns one descriptor per flagged method across every repository class in the
   * file.
   */
  override fun checkFile(psiFile: PsiFile, manager: InspectionManager, isOnTheFly: Boolean): Array<ProblemDescriptor> {
    if (!HProjectUtils.isSpringDataJpaProject(psiFile.project)) return emptyArray()

    val file = psiFile.toUElement(UFile::class.java) as UFile? ?: return emptyArray()
    val result = ArrayList<ProblemDescriptor>()
    file.classes.forEach { repoClass ->
      val jpaEntityClass = getJpaEntityClass(repoClass) ?: return@forEach
      // mapNotNullTo drops the methods for which collectProblems returns null, so only flagged
      // methods add descriptors.
      repoClass.methods.mapNotNullTo(result) { uMethod ->
        collectProblems(jpaEntityClass, uMethod, manager, isOnTheFly)
      }
    }
    return result.toTypedArray()
  }

  /**
   * The entity graph is checked first, and the JPQL query is parsed only when the graph has no
   * to-many path. For example, findAll(Pageable) with attributePaths "orders", where orders is
   * one-to-many, gets a problem on its Pageable parameter.
   */
  private fun collectProblems(jpaEntityClass: PsiClass, uMethod: UMethod, manager: InspectionManager, isOnTheFly: Boolean): ProblemDescriptor? {
    val limitParameter = getLimitParameter(uMethod) ?: return null
    val limitParameterPsi = limitParameter.javaPsi ?: return null
    if (!limitParameterPsi.isPhysical) return null //skip non-physical limit parameters

    if (!hasEntityGraphWithCollectionFetch(uMethod, jpaEntityClass) && !hasJpqlCollectionFetch(uMethod)) return null
    return manager.createProblem(limitParameterPsi, JpqlBundle.message("inspection.JpaPaginationApplyingInMemory.message"), isOnTheFly)
  }

  /**
   * Returns false when the method has no Query annotation, when nativeQuery evaluates to true, or
   * when there is no value attribute; otherwise it searches every join expression in the injected
   * JPQL.
   */
  private fun hasJpqlCollectionFetch(uMethod: UMethod): Boolean {
    val queryAnnotation = uMethod.findAnnotation("org.springframework.data.jpa.repository.Query") ?: return false
    if (queryAnnotation.findAttributeValue("nativeQuery")?.evaluate() == true) return false
    val valueAnnAttr = queryAnnotation.findAttributeValue("value") ?: return false
    return extractJpqlFiles(valueAnnAttr)
      .asSequence()
      .flatMap { file -> PsiTreeUtil.findChildrenOfType(file, JpqlJoinExpression::class.java).toList() }
      .any { join -> join.hasCollectionFetch() }
  }

  /**
   * All of these must hold: a path reference child, the word fetch between spaces somewhere in the
   * join text, and a last identifier whose JPQL reference resolves to a PsiMember. In "join fetch
   * o.items i", items is resolved, and the result is true only if it is a to-many association.
   */
  private fun JpqlJoinExpression.hasCollectionFetch(): Boolean {
    val pathRefExpr = children.filterIsInstance<JpqlPathReferenceExpression>().firstOrNull() ?: return false
    if (!text.contains(" fetch ", ignoreCase = true)) return false //plain text check for the fetch keyword
    val pathRefLastElement = pathRefExpr.children.filterIsInstance<JpqlIdentifier>().lastOrNull() ?: return false
    val pathRefLastReference = pathRefLastElement.references.filterIsInstance<JpqlReference>().lastOrNull() ?: return false
    val attrOrClass = pathRefLastReference.resolve() as? PsiMember ?: return false
    val attr = EntityAttributePsi.getInstance(attrOrClass)
    return attr.isCollectionCardinality()
  }

  /**
   * Only injected fragments that are JpqlFile instances are kept, so other injected languages are
   * ignored; the list is empty when the expression has no Java PSI.
   */
  private fun extractJpqlFiles(uExpression: UExpression): List<JpqlFile> {
    val psi = uExpression.javaPsi ?: return emptyList()
    val result = mutableListOf<JpqlFile>()
    InjectedLanguageManager.getInstance(psi.project).enumerate(psi) { injectedPsi, _ ->
      if (injectedPsi is JpqlFile) result.add(injectedPsi)
    }
    return result
  }

  /**
   * Each attributePaths string is resolved against the repository's entity; the result is true as
   * soon as any path reaches a to-many association.
   */
  private fun hasEntityGraphWithCollectionFetch(uMethod: UMethod, jpaEntityClass: PsiClass): Boolean {
    val entityGraphAnnotation = uMethod.findAnnotation("org.springframework.data.jpa.repository.EntityGraph") ?: return false
    val entityGraphAnn = entityGraphAnnotation.javaPsi ?: return false
    val attributePaths = StudioAnnotationUtil.getArrayAttributeValue(entityGraphAnn, "attributePaths")!!
    if (attributePaths.isEmpty()) return false
    return attributePaths.any { path ->
      val entity = EntityPsi.getInstance(jpaEntityClass)
      entity.getAttributeEx(path).isCollectionCardinality()
    }
  }

  /**
   * A null receiver gives false, and non-association attributes give false whatever their
   * cardinality.
   */
  private fun EntityAttribute?.isCollectionCardinality() = this?.mappingType == EntityAttribute.MappingType.ASSOCIATION && cardinality?.isToMany == true

  /**
   * Matches on the exact canonical type text, so the first parameter typed exactly Pageable or
   * Limit is chosen.
   */
  private fun getLimitParameter(uMethod: UMethod) = uMethod.uastParameters.firstOrNull { parameter ->
    val typeFqn = parameter.type.canonicalText
    typeFqn in arrayOf("org.springframework.data.domain.Pageable", "org.springframework.data.domain.Limit")
  }

  /**
   * Returns null when the class is not a repository, has no domain class, or its domain class is
   * not an entity.
   */
  private fun getJpaEntityClass(repoClass: UClass): PsiClass? {
    val javaPsi = repoClass.javaPsi
    if (!RepositorySearch.isRepository(javaPsi)) return null

    val repositorySearch = RepositorySearch.getInstance(repoClass.project)
    val domainClass = repositorySearch.getDomainClass(javaPsi) ?: return null
    return if (EntityUtil.isEntity(domainClass)) domainClass else null
  }
}
