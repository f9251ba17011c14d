/*
 * Resolves each dotted segment of an AspectJ type or method pattern to Java PSI, and supplies
 * completion for it. Both `resolve` and `getVariants` first call `determineMode`, which reads the
 * neighbouring tokens and the enclosing pattern and returns a `Mode` that picks the branch. A
 * segment's method lookup depends on the segment to its left resolving to a class, so resolution
 * chains leftward through sibling references. Results go through `ResolveCache` via the shared
 * `RESOLVER`. Class completion collects project classes first and then library classes, under one
 * shared cap.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.reference

import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJMethodFqnPattern
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJReferencePointcut
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypeNameSegment
import com.telsaria.ampsbb.aop.aspectj.lang.psi.AspectJTypes
import com.telsaria.ampsbb.aop.aspectj.lang.psi.impl.AspectJElementFactory
import com.telsaria.ampsbb.aop.service.PointcutMethodSearch
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiPackage
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.impl.source.resolve.ResolveCache
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PackageScope
import com.intellij.psi.search.PsiShortNamesCache
import com.intellij.psi.util.elementType
import com.intellij.psi.util.findParentOfType

/**
 * PSI reference from a type-name segment of an AspectJ pattern to a Java package, class or method.
 *
 * When the segment is not followed by `.` and another [AspectJTypeNameSegment] or a [AspectJTypes.STAR]
 * token, lies inside a method FQN pattern or a reference pointcut, and the preceding segment resolves
 * to a class, it resolves to a method of that class. Otherwise it resolves to a class or a package:
 * a class is preferred for the last segment, a package for any other segment.
 *
 * Inside a reference pointcut, completion offers `@Pointcut` methods. Otherwise it offers the
 * sub-packages of the parent package and, for the last segment, the classes of that package and its
 * sub-packages, project classes first.
 *
 * @see PsiReferenceBase
 */
class AspectJTypeSegmentReference(
    element: AspectJTypeNameSegment,
    rangeInElement: TextRange,
    private val qualifiedName: String
) : PsiReferenceBase<AspectJTypeNameSegment>(element, rangeInElement, true) {

    /**
     * The cache keys on this reference and recomputes after PSI changes; the two flags turn off
     * recursion guarding and the incomplete-code mode.
     */
    override fun resolve(): PsiElement? {
        return ResolveCache.getInstance(element.project).resolveWithCaching(this, RESOLVER, false, false)
    }

    private fun resolveInner(): PsiElement? {
        // `findMethodsByName` with `true` also searches superclasses; only the first match is
        // kept, so among overloads the first one found wins, and no match yields null.
        return when (val mode = determineMode()) {
            is Mode.Method -> mode.targetClass.findMethodsByName(element.text, true).firstOrNull()
            is Mode.ClassOrPackage -> resolveClassOrPackage(mode.preferClass)
        }
    }

    /**
     * Completion uses the same mode as resolution, so the offered items are of the kind the
     * segment would resolve to.
     */
    override fun getVariants(): Array<Any> {
        return when (val mode = determineMode()) {
            is Mode.Method -> methodVariants(mode.targetClass, mode.pointcutReference)
            is Mode.ClassOrPackage -> classOrPackageVariants(mode.preferClass, mode.pointcutReference)
        }
    }

    /**
     * The whole segment element is swapped for a freshly parsed one, not edited in place; the
     * replacement is returned as the new element.
     */
    override fun handleElementRename(newElementName: String): PsiElement {
        val project = element.project
        val newNameSegment: AspectJTypeNameSegment = AspectJElementFactory.getInstance(project)
            .createTypeNameSegment(newElementName)
        return element.replace(newNameSegment)
    }

    /**
     * Example: in the method pattern `a.Foo.bar`, segment `bar` has nothing after it and `Foo`
     * resolves to a class, so the mode is Method; `Foo` itself is followed by `.bar`, so it gets
     * ClassOrPackage with a package preferred.
     */
    private fun determineMode(): Mode {
        val followedByDotAndTypeOrStar = hasFollowingTypeNameSegmentOrStar()
        val pointcutReference = element.findParentOfType<AspectJReferencePointcut>() != null

        // If the left segment does not resolve to a class, execution falls through to
        // ClassOrPackage with a class preferred.
        if (!followedByDotAndTypeOrStar && (isInsideMethodFqnPattern() || pointcutReference)) {
            val precedingClass = resolvePrecedingSegmentAsClass()
            if (precedingClass != null) {
                return Mode.Method(precedingClass, pointcutReference)
            }
        }

        return Mode.ClassOrPackage(!followedByDotAndTypeOrStar, pointcutReference)
    }

    private fun isInsideMethodFqnPattern(): Boolean {
        return element.findParentOfType<AspectJMethodFqnPattern>() != null
    }

    /**
     * Only the immediate next sibling is checked, so whitespace before the dot makes this false; a
     * trailing dot with nothing after it also gives false.
     */
    private fun hasFollowingTypeNameSegmentOrStar(): Boolean {
        val sibling = element.nextSibling ?: return false

        if (sibling.node.elementType != AspectJTypes.DOT)
            return false

        if (sibling.nextSibling is AspectJTypeNameSegment)
            return true

        if (listOf(AspectJTypes.STAR).contains(sibling.nextSibling.elementType))
            return true

        return false
    }

    private sealed class Mode {
        data class Method(val targetClass: PsiClass, val pointcutReference: Boolean) : Mode()
        data class ClassOrPackage(val preferClass: Boolean, val pointcutReference: Boolean) : Mode()
    }

    /**
     * Walks left over DOT tokens to the nearest segment; any other token ends the search with
     * null. The found segment is resolved through its own reference.
     */
    private fun resolvePrecedingSegmentAsClass(): PsiClass? {
        var sib: PsiElement? = element.prevSibling
        while (sib != null) {
            if (sib is AspectJTypeNameSegment) {
                return sib.reference?.resolve() as? PsiClass
            }
            if (sib.node.elementType != AspectJTypes.DOT)
                return null
            sib = sib.prevSibling
        }
        return null
    }

    /**
     * With a class preferred the order is class then package; otherwise package then class. The
     * final null is reached only when a class was preferred and both lookups failed.
     */
    private fun resolveClassOrPackage(preferClass: Boolean): PsiElement? {
        val javaFacade = JavaPsiFacade.getInstance(element.project)
        if (preferClass) {
            resolveClassByName(qualifiedName)?.let { return it }
        }
        javaFacade.findPackage(qualifiedName)?.let { return it }
        if (!preferClass) {
            return resolveClassByName(qualifiedName)
        }
        return null
    }

    /**
     * The short-name fallback applies only to names without a dot; when several classes share that
     * name, whichever the cache returns first is used.
     */
    private fun resolveClassByName(qualifiedName: String): PsiClass? {
        val project = element.project
        val javaFacade = JavaPsiFacade.getInstance(project)
        javaFacade.findClass(qualifiedName, GlobalSearchScope.allScope(project))?.let { return it }
        // fall back to a short-name lookup for unqualified names
        if (!qualifiedName.contains('.')) {
            return PsiShortNamesCache.getInstance(project)
                .getClassesByName(qualifiedName, GlobalSearchScope.allScope(project)).firstOrNull()
        }
        return null
    }

    private fun classOrPackageVariants(preferClass: Boolean, pointcutReference: Boolean): Array<Any> {
        val resolveScope: GlobalSearchScope = GlobalSearchScope.allScope(element.project)
        val project = element.project
        val javaFacade = JavaPsiFacade.getInstance(project)

        val results = mutableListOf<Any>()

        // In a reference pointcut every `@Pointcut` method in all scopes is offered as
        // `Class.method`, whatever the typed prefix.
        if (pointcutReference) {
            val pointcutMethodSearch = PointcutMethodSearch.getInstance(project);

            val methods = pointcutMethodSearch.searchPointcutMethods(GlobalSearchScope.allScope(project))
            for (method in methods) {
                val containingClass = method.containingClass ?: continue
                // Uses the qualified name, then the short name, then an empty string, so the
                // lookup text may start with a dot.
                val className = containingClass.qualifiedName ?: containingClass.name ?: ""
                val methodName = "${className}.${method.name}"
                val lookupElement = LookupElementBuilder.create(method, methodName)
                    .withTypeText("@Pointcut", true)
                    .withIcon(AllIcons.Nodes.Method)
                    .withInsertHandler { context, _ ->
                        val refPointcut = element.findParentOfType<AspectJReferencePointcut>()
                            ?: return@withInsertHandler
                        // Replacement starts at the beginning of the whole reference pointcut, so
                        // segments typed earlier are overwritten by the full name.
                        val start = refPointcut.textRange.startOffset
                        context.document.replaceString(start, context.tailOffset, methodName)
                        val afterName = start + methodName.length
                        val chars = context.document.charsSequence
                        // Parentheses are added only when the next character is not already `(`;
                        // the caret lands right after the name, before the parentheses.
                        if (afterName >= chars.length || chars[afterName] != '(') {
                            context.document.insertString(afterName, "()")
                        }
                        context.editor.caretModel.moveToOffset(afterName)
                    }
                results.add(lookupElement)
            }
        } else {
            // Example: `com.foo.Ba` gives parent `com.foo`; a name without a dot gives an empty
            // parent name.
            val parent = qualifiedName.lastIndexOf('.').let { if (it >= 0) qualifiedName.substring(0, it) else "" }
            // If the parent package is not found, nothing is offered, not even classes.
            val parentPackage = javaFacade.findPackage(parent) ?: return results.toTypedArray()

            parentPackage.getSubPackages(resolveScope).mapNotNull { pckg ->
                val packageName = pckg.name
                    ?: return@mapNotNull null
                LookupElementBuilder.create(pckg, packageName)
                    .withIcon(pckg.getIcon(0))
            }.let { results.addAll(it) }

            if (preferClass) {
                // Example: if project classes number 1200, libraries may add up to 1800; if the
                // project alone reaches the cap, libraries are skipped.
                val cutoff = MAX_RECURSIVE_CLASS_VARIANTS
                // The project pass includes sub-packages but excludes libraries. The library pass
                // includes libraries and removes project files, so no class is collected twice.
                val projectScope = PackageScope(parentPackage, true, false)
                    .intersectWith(GlobalSearchScope.projectScope(project))
                val projectClasses = parentPackage.collectClassesRecursively(
                    scope = projectScope,
                    limit = cutoff,
                )
                val remaining = cutoff - projectClasses.size
                // `collectClassesRecursively` can exceed its limit, making `remaining` zero or
                // negative, hence the positive check.
                val libraryClasses = if (remaining > 0) {
                    val libraryScope = PackageScope(parentPackage, true, true)
                        .intersectWith(GlobalSearchScope.notScope(GlobalSearchScope.projectScope(project)))
                    parentPackage.collectClassesRecursively(
                        scope = libraryScope,
                        limit = remaining,
                    )
                } else {
                    emptyList()
                }
                for (psiClass in projectClasses + libraryClasses) {
                    psiClass.buildClassLookupVariant(parent)?.let { results.add(it) }
                }
            }
        }
        return results.toTypedArray()
    }

    /**
     * Depth-first walk that checks for cancellation at every package. It adds a package's classes
     * in one batch before testing the limit, so the result can exceed `limit` by up to one
     * package's class count.
     */
    private fun PsiPackage.collectClassesRecursively(scope: GlobalSearchScope, limit: Int): List<PsiClass> {
        val results = mutableListOf<PsiClass>()

        fun collect(pckg: PsiPackage) {
            ProgressManager.checkCanceled()
            if (results.size >= limit)
                return
            results.addAll(pckg.getClasses(scope))
            if (results.size >= limit)
                return
            for (sub in pckg.getSubPackages(scope)) {
                collect(sub)
                if (results.size >= limit)
                    return
            }
        }

        collect(this)
        return results
    }

    /**
     * Example: `com.foo.sub.Baz` with parent `com.foo` is shown as `Baz` with type text
     * `com.foo.sub` and inserts `sub.Baz`. With an empty parent the prefix `.` never matches, so
     * the full qualified name is inserted.
     */
    private fun PsiClass.buildClassLookupVariant(parent: String): LookupElementBuilder? {
        val shortName = name ?: return null
        val qualifiedName = qualifiedName ?: return null
        val appendedName = qualifiedName.removePrefix("$parent.")
        return LookupElementBuilder.create(this, shortName)
            .withIcon(getIcon(0))
            .withTypeText(qualifiedName.removeSuffix(".$shortName"))
            .withInsertHandler { context, _ ->
                context.document.replaceString(context.startOffset, context.tailOffset, appendedName)
                context.editor.caretModel.moveToOffset(context.startOffset + appendedName.length)
            }
    }

    /**
     * Pointcut methods are kept only when their containing class equals the target class.
     */
    private fun methodVariants(targetClass: PsiClass, pointcutReference: Boolean): Array<Any> {
        if (pointcutReference) {
            val project = element.project
            val pointcutMethodSearch = PointcutMethodSearch.getInstance(project);
            val searchScope = GlobalSearchScope.allScope(project)
            val pointcutMethods = pointcutMethodSearch.searchPointcutMethods(searchScope)
            return pointcutMethods.filter { it.getContainingClass() == targetClass }
                .map {
                    LookupElementBuilder.create(it, it.name)
                        .withTypeText("@Pointcut", true)
                        .withInsertHandler(ParenthesesInsertHandler.getInstance(false))
                }
                .toTypedArray<Any>()
        } else {
            // `getAllMethods` includes inherited methods, yet every item shows the target class
            // name as its type text.
            val allMethods: Array<PsiMethod> = targetClass.getAllMethods()

            return allMethods.map {
                LookupElementBuilder.create(it, it.name)
                    .withIcon(it.getIcon(0))
                    .withTypeText(targetClass.name, true)
                    .withInsertHandler(ParenthesesInsertHandler.getInstance(false))
            }
                .toTypedArray<Any>()
        }
    }

    private companion object {
        // upper bound for the number of classes collected for completion
        const val MAX_RECURSIVE_CLASS_VARIANTS = 3000

        /**
         * Stateless and shared by all instances; the cache passes the reference in, and the
         * incomplete-code flag is ignored.
         */
        val RESOLVER: ResolveCache.AbstractResolver<AspectJTypeSegmentReference, PsiElement?> = ResolveCache.AbstractResolver { reference, _ ->
            reference.resolveInner()
        }
    }
}
