/*
 * Locates Spring Data AOT output for repositories and reads the derived queries it records.
 * Generated implementation classes are matched to their repository by a fixed name suffix. The
 * lookup tries a package-scoped class search first, then probes the Maven and Gradle AOT source
 * directories under each content root. getAotJsons builds a per-file map from "<ClassName>.json"
 * to the metadata file, and findAotQuery takes that map as its precalculated input before
 * findQuery pulls the query text out of the JSON methods array. The module type decides which
 * annotation suppresses the lookup and which JSON property holds the query.
 */
package com.telsaria.ampsbb.spring.data.aot

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampjpb.util.`package`
import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.PackageScope
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

object SpringAotUtil {

    /**
     * Appended to a repository's fully qualified name to form the generated class name, e.g.
     * com.acme.UserRepo becomes com.acme.UserRepoImpl__AotRepository; findRepositoryAotDeclaration
     * strips it off again to go back.
     */
    const val REPOSITORY_IMPL_AOT_SUFFIX = "Impl__AotRepository"

    private const val METHODS_PROPERTY = "methods"
    private const val NAME_PROPERTY = "name"
    private const val QUERY_PROPERTY = "query"
    private const val FILTER_PROPERTY = "filter"

    fun findRepositoryAotImplementation(repositoryClass: PsiClass): PsiClass? {
        val qualifiedName = repositoryClass.qualifiedName ?: return null
        val aotFqn = qualifiedName + REPOSITORY_IMPL_AOT_SUFFIX
        // The class search is limited to the repository's own package; if that package cannot be
        // resolved the method returns null before the file-system fallback is tried.
        val scope = repositoryClass.getPackageScope() ?: return null
        return ClassFinder.findClass(repositoryClass.project, aotFqn, scope)
            ?: repositoryClass.`package`?.let { packageName ->
                // Fall back to AOT sources generated into the module's Maven or Gradle build output
                val relativePackagePath = packageName.replace('.', '/')
                // Mirrors the suffix constant as a Java source name, so the probed path is e.g.
                // target/spring-aot/main/sources/com/acme/UserRepoImpl__AotRepository.java.
                val fileName = "${repositoryClass.name}Impl__AotRepository.java"
                val module = ModuleUtilCore.findModuleForPsiElement(repositoryClass) ?: return null
                // For each content root the Maven path is listed before the Gradle path, missing
                // files are dropped, and the first class in those files whose qualified name
                // equals aotFqn is returned.
                ModuleRootManager.getInstance(module).contentRoots.asSequence().flatMap {
                    listOf(
                        it.findFileByRelativePath("target/spring-aot/main/sources/$relativePackagePath/$fileName"),
                        it.findFileByRelativePath("build/generated/aotSources/$relativePackagePath/$fileName")
                    )
                }.filterNotNull()
                    .mapNotNull {
                        val psiFile = PsiManager.getInstance(repositoryClass.project).findFile(it)
                        psiFile as? PsiClassOwner
                    }
                    .asSequence()
                    .flatMap { it.classes.asSequence() }
                    .firstOrNull { it.qualifiedName == aotFqn }
            }
    }

    fun findRepositoryAotDeclaration(aotImplClass: PsiClass): PsiClass? {
        val qualifiedName = aotImplClass.qualifiedName ?: return null
        // Only names ending in the suffix count as generated implementations; any other class
        // yields null.
        if (!qualifiedName.endsWith(REPOSITORY_IMPL_AOT_SUFFIX)) return null
        val originalFqn = qualifiedName.removeSuffix(REPOSITORY_IMPL_AOT_SUFFIX)
        val scope = aotImplClass.getPackageScope() ?: return null
        return ClassFinder.findClass(aotImplClass.project, originalFqn, scope)
    }

    private fun PsiClass.getPackageScope(): GlobalSearchScope? {
        val packageName = this.`package` ?: return null
        val pp = JavaPsiFacade.getInstance(project).findPackage(packageName) ?: return null
        // Passing false keeps subpackages out of the scope, so a same-named class in a nested
        // package is not matched.
        return PackageScope.packageScope(pp, false)
    }

    fun findAotQuery(
        uMethod: UMethod,
        moduleType: SpringDataModuleType,
        precalculatedAotJsons: Map<String, PsiFile>
    ): String? {
        val psiMethod = uMethod.javaPsi

        val queryFqns = moduleType.getQueryAnnotationFqns()
        // A method carrying any of the module's query annotations already has an explicit query,
        // so no AOT metadata is consulted.
        if (queryFqns.any { psiMethod.hasAnnotation(it) }) {
            // method annotated with @Query annotation - no AOT
            return null
        }

        val containingClass = uMethod.getContainingUClass()?.javaPsi ?: return null
        val className = containingClass.name ?: return null
        // The metadata name comes from the containing class's simple name, e.g. UserRepo.json,
        // which is the key getAotJsons uses when it fills the map.
        val aotJsonName = "$className.json"
        val methodName = uMethod.name
        val psiFile = precalculatedAotJsons[aotJsonName] as? JsonFile ?: return null
        return findQuery(methodName, psiFile, moduleType)
    }

    fun getAotJsons(file: PsiFile): Map<String, PsiFile> {
        // The map is built inside cachedValue and holds one entry per top-level class name that
        // has a matching .json file.
        return file.cachedValue {
            val classes = (file as? PsiClassOwner)?.classes ?: return@cachedValue emptyMap()
            if (classes.isEmpty()) return@cachedValue emptyMap()
            val result = mutableMapOf<String, PsiFile>()
            // First look up AOT json files by name in all scope
            val allScope = GlobalSearchScope.allScope(file.project)
            val psiManager = PsiManager.getInstance(file.project)
            classes.forEach { psiClass ->
                val className = psiClass.name ?: return@forEach
                val aotJsonName = "$className.json"
                // The index search spans the whole project scope; when several files share the
                // name, the last one visited overwrites the earlier ones in the map.
                FilenameIndex.getVirtualFilesByName(aotJsonName, allScope).forEach {
                    val aotFile = psiManager.findFile(it) ?: return@forEach
                    result[aotJsonName] = aotFile
                }
            }
            // The build output roots are probed only when the index pass found nothing at all.
            return@cachedValue result.takeIf { it.isNotEmpty() }
                    ?: run {
                        // Fall back to AOT resources generated into the module's Maven or Gradle build output
                        val module = ModuleUtilCore.findModuleForPsiElement(file)
                            ?: return@cachedValue emptyMap<String, PsiFile>()
                        val aotResourcesRoots = ModuleRootManager.getInstance(module).contentRoots.asSequence().flatMap {
                            listOfNotNull(
                                it.findFileByRelativePath("target/spring-aot/main/resources"),
                                it.findFileByRelativePath("build/generated/aotResources")
                            ).asSequence()
                        }
                        classes.forEach { psiClass ->
                            val className = psiClass.name ?: return@forEach
                            val aotJsonName = "$className.json"
                            // A class without a package is skipped; for com.acme.UserRepo the
                            // relative path is com/acme/UserRepo.json under each resource root.
                            val relativeJsonPath =
                                "${psiClass.`package`?.replace('.', '/') ?: return@forEach}/$aotJsonName"
                            // take(1) keeps only the first root that holds the file, so the Maven
                            // resources path wins over the Gradle one within a content root.
                            result.putAll(
                                aotResourcesRoots.mapNotNull {
                                    val aotFile = it.findFileByRelativePath(relativeJsonPath) ?: return@mapNotNull null
                                    Pair(aotJsonName, psiManager.findFile(aotFile) ?: return@mapNotNull null)
                                }.take(1)
                            )
                        }
                        result
                    }
        }
    }

    fun findQuery(methodName: String, jsonFile: JsonFile, moduleType: SpringDataModuleType): String? {
        val jsonObject = jsonFile.topLevelValue as? JsonObject ?: return null
        val methodsArray = jsonObject.findProperty(METHODS_PROPERTY)?.value as? JsonArray ?: return null
        methodsArray.valueList.forEach { method ->
            val methodObject = method as? JsonObject ?: return@forEach
            val methodNameValue = methodObject.findProperty(NAME_PROPERTY)?.value as? JsonStringLiteral ?: return@forEach
            if (methodNameValue.value != methodName) return@forEach

            // MongoDB metadata keeps the query under "filter"; JPA and JDBC use "query".
            val queryPropertyName = if (moduleType == SpringDataModuleType.MONGODB) FILTER_PROPERTY else QUERY_PROPERTY

            // If query value is nested e.g. "query": {"query": "select a from A a"}
            val queryProperty = methodObject.findProperty(queryPropertyName)?.value ?: return null
            val queryValue = queryProperty as? JsonStringLiteral
                ?: (queryProperty as? JsonObject)?.findProperty(queryPropertyName)?.value as? JsonStringLiteral
            // Every double quote is removed from the query text, so select u from "User" u comes
            // back as select u from User u.
            return queryValue?.value?.replace("\"", "")
        }
        return null
    }
}
