/*
 * Serves HTTP requests sent to the IDE's built-in REST endpoint. The last path segment picks a
 * handler. Each handler checks the HTTP method and returns a response, or null to reject the
 * method. The handlers report indexing status and license details, return a bundled PDF, build an
 * OpenAPI schema from the module behind a React Admin frontend, and navigate the editor to the
 * controller method behind an OpenAPI operation. File paths from clients are resolved by
 * getFileWithProject. When no project contains the file, the last focused project or the default
 * project is used. PSI lookups run inside read actions, while file writes and navigation run on
 * the UI thread.
 */
package com.telsaria.ampsbb.frontend.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.telsaria.ampintellij.licensing.SidUtils
import com.telsaria.ampintellij.licensing.ui.LicenseInfo
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.ui.AbstractProjectBrowseFileField
import com.telsaria.ampjpb.util.FileUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiFile
import com.telsaria.ampsbb.frontend.adminui.utils.ReactAdminUtils
import com.telsaria.ampsbb.frontend.openapi.action.FileType
import com.telsaria.ampsbb.frontend.openapi.action.OpenApiSchemaModel
import com.telsaria.ampsbb.frontend.openapi.action.SaveAs
import com.telsaria.ampsbb.frontend.openapi.generator.OpenApiModelGenerator
import com.telsaria.ampsbb.frontend.openapi.generator.OpenApiSchemaGenerator
import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.security.EndpointScope
import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.invokeAndWaitIfNeeded
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.project.guessProjectForContentFile
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScopes
import com.intellij.util.ExceptionUtil
import com.intellij.util.PsiNavigateUtil
import com.intellij.xml.util.XmlStringUtil
import io.netty.buffer.Unpooled
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpResponse
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.QueryStringDecoder
import java.nio.file.Files
import java.nio.file.Path
import java.time.ZoneId
import org.jetbrains.builtInWebServer.WebServerPathToFileManager
import org.jetbrains.ide.RestService
import org.jetbrains.io.Responses

class AmplicodeRestService : RestService() {

    /**
     * One Gson instance serves every JSON body. It pretty-prints and skips HTML escaping, so
     * characters such as < and & stay literal in messages and schema text.
     */
    private val localGson = GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create()

    override fun getServiceName(): String {
        return "amplicode"
    }

    /**
     * Only GET and POST reach execute. Each handler then accepts just one of them and returns null
     * for the other, which execute turns into a 405.
     */
    override fun isMethodSupported(method: HttpMethod): Boolean {
        return method == HttpMethod.POST || method == HttpMethod.GET
    }

    override fun execute(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): String? {
        try {
            // Only the last path segment, lowercased, selects the handler. For example, a path
            // ending in "/OpenAPI-JSON" routes to the JSON schema branch, and anything before that
            // segment is ignored.
            val resource = urlDecoder.path().substringAfterLast('/').lowercase()
            // The else branch never yields null, so the elvis fallback fires only when a handler
            // rejected the HTTP method.
            val response = when (resource) {
                "health" -> checkServerStatus(request)
                "openapi" -> generateOpenapiSchema(request, false)
                "openapi-json" -> generateOpenapiSchema(request, true)
                "goto" -> openFile(urlDecoder, request)
                "prolong-trial" -> prolongTrial(request)
                "check-license" -> checkLicense(request)
                else -> createErrorResponse("unknown request path", HttpResponseStatus.BAD_REQUEST)
            } ?: createErrorResponse("unsupported method", HttpResponseStatus.METHOD_NOT_ALLOWED)
            sendResponse(request, context, response)
        } catch (e: RestException) {
            // RestException subclasses carry their own status, such as 400 or 404, along with the
            // message.
            val errorResponse = createErrorResponse(e.message ?: "", e.httpStatus)
            sendResponse(request, context, errorResponse)
        } catch (e: IndexNotReadyException) {
            // Index access before indexing finishes is reported as 503, the same status the health
            // check gives while indexing.
            val errorResponse = createErrorResponse(e.message ?: "", HttpResponseStatus.SERVICE_UNAVAILABLE)
            sendResponse(request, context, errorResponse)
        } catch (e: Exception) {
            // Platform control-flow exceptions such as cancellation must propagate, not be turned
            // into an error response.
            if (e is ControlFlowException) {
                throw e
            }
            // Any other failure sends the full stack trace as the 500 body, XML-escaped.
            val errorText = XmlStringUtil.escapeString(ExceptionUtil.getThrowableText(e))
            Responses.send(HttpResponseStatus.INTERNAL_SERVER_ERROR, context.channel(), request, errorText)
        }
        // Always null, because every branch above has already sent its response.
        return null
    }

    private fun checkLicense(request: FullHttpRequest): HttpResponse? {
        if (request.method() != HttpMethod.GET) return null

        // The collected license may be null; the extension below maps null to the no-license
        // response.
        val licenseInfo = SidUtils.collectLicenseContent()
        return createJsonResponse(licenseInfo.toLsInfoResponse())
    }

    /**
     * Enum names are uppercased, and endDate is converted to a local date in the system time zone,
     * so it is serialized as a yyyy-MM-dd string.
     */
    private fun LicenseInfo?.toLsInfoResponse(): LsInfoResponse {
        return this?.run {
            LsInfoResponse(
                type = type.name.uppercase(),
                state = state.name.uppercase(),
                sid = sid,
                name = ownerName,
                company = ownerCompany,
                endDate = endDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toString()
            )
        } ?: LsInfoResponse.noLicense()
    }

    private fun prolongTrial(request: FullHttpRequest): HttpResponse? {
        if (request.method() != HttpMethod.GET) return null

        // If the bundled PDF is absent, this handler returns null, so execute answers with the
        // unsupported-method error.
        val resource = javaClass.getResourceAsStream("/pdf/prolongTrial.pdf") ?: return null

        val bytes = resource.readAllBytes()
        return Responses.response("application/pdf", Unpooled.wrappedBuffer(bytes))
    }

    private fun checkServerStatus(request: FullHttpRequest): HttpResponse? {
        return if (request.method() == HttpMethod.GET) {
            // Status is judged from the last focused project, or from the default project when
            // none is available. Dumb mode (indexing) gives INDEXING with 503.
            val project = lastFocusedOrOpenedProject ?: ProjectManager.getInstance().defaultProject

            if (DumbService.isDumb(project)) {
                val response = createJsonResponse(StatusResponse("INDEXING"))
                response.status = HttpResponseStatus.SERVICE_UNAVAILABLE
                response
            } else {
                createJsonResponse(StatusResponse())
            }
        } else null
    }

    private fun generateOpenapiSchema(request: FullHttpRequest, generateAsJsonFormat: Boolean): HttpResponse? {
        if (request.method() != HttpMethod.POST) return null

        // The POST body gives a required frontend path and an optional path where the schema is
        // written.
        val (frontendPath, openapiFilePath) = OpenApiRequest.create(request)
        if (frontendPath.isNullOrEmpty()) {
            throw RestBadRequestException(parameterMissedErrorMessage("frontend_path"))
        }

        val frontendFileAndProject = getFileWithProject(frontendPath)
            ?: throw RestNotFoundException("Frontend path $frontendPath not found")

        // The project owning the frontend file is preferred; a relative path always yields one.
        val project = frontendFileAndProject.second
            ?: lastFocusedOrOpenedProject ?: ProjectManager.getInstance().defaultProject

        // Searches the frontend directory recursively and takes the first npm project that uses
        // React Admin.
        val directoryScope = GlobalSearchScopes.directoryScope(project, frontendFileAndProject.first, true)
        val frontendDir = runReadAction {
            ReactAdminUtils.findNpmProjectsWithReactAdmin(directoryScope, project).firstOrNull()
        } ?: throw RestNotFoundException("Directory with react admin not found from frontend path: $frontendPath")

        // The frontend directory's module is mapped through HModule to its main module, and the
        // schema is generated from that module.
        val mainModule = frontendDir.module()?.run { HModule.of(this) }?.mainModule
            ?: throw RestNotFoundException("Module not found from frontend path: $frontendPath")

        val openApiModel = mainModule.let {
            OpenApiModelGenerator.getInstance(project).generateModel(it)
        }

        val schemaGenerator = OpenApiSchemaGenerator.getInstance(project)
        // In JSON mode, the raw text is parsed back into a JsonElement. It is then embedded as
        // structured JSON rather than a quoted string, and nothing is written to disk.
        if (generateAsJsonFormat) {
            val rawOpenApiText = schemaGenerator.generateRawOpenApiText(mainModule, openApiModel, FileType.JSON)
            val openApiJson = JsonParser.parseString(rawOpenApiText)
            return createJsonResponse(openApiJson)
        }

        val openApiText = schemaGenerator.generateFormattedOpenApiText(mainModule, openApiModel, FileType.JSON)
        // Non-null only when the target path already resolves to an existing file.
        val openapiVf = openapiFilePath?.run {
            getFileWithProject(openapiFilePath)?.first
        }
        // VFS and PSI writes need the UI thread. invokeAndWaitIfNeeded blocks the request thread
        // until the write finishes and returns the response built inside.
        return invokeAndWaitIfNeeded {
            val createOrEditPsiFile: PsiFile? = if (openapiVf != null) {
                runWriteAction {
                    // An existing schema file is overwritten in full with the newly formatted
                    // text.
                    VfsUtil.saveText(openapiVf, openApiText)
                    openapiVf.toPsiFile(project)
                }
            } else {
                var fileName: String? = null
                var openApiDir: PsiDirectory? = null
                if (openapiFilePath != null) {
                    val absoluteFilePath = AbstractProjectBrowseFileField.getAbsolutePath(project, openapiFilePath)
                    // For a new file, the name is the text before the first dot of the last
                    // segment. For example, ".../docs/api.v1.json" gives "api" in directory
                    // ".../docs", which is created if needed. Without any path, "openapi" is
                    // written into the frontend directory.
                    fileName = absoluteFilePath.substringAfterLast('/').substringBefore('.')
                    val openApiDirPath = absoluteFilePath.substringBeforeLast('/')
                    openApiDir = FileUtils.getOrCreateDir(openApiDirPath, project)
                }
                val openApiSchemaModel = OpenApiSchemaModel(
                    saveAs = SaveAs.FILE,
                    filename = fileName ?: "openapi",
                    type = FileType.JSON,
                    moduleDir = openApiDir ?: frontendDir
                )
                schemaGenerator.createOrEditOpenApiFile(openApiSchemaModel, openApiText, isShowConfirmDialog = false)
            }

            // The response echoes the frontend path and the written file's path. A null PSI file
            // becomes a 404.
            createOrEditPsiFile?.let {
                createJsonResponse(OpenApiResponse(frontendPath, it.virtualFile.path))
            } ?: throw RestNotFoundException("Failed to write OpenAPI schema to file")
        }
    }

    private fun openFile(urlDecoder: QueryStringDecoder, request: FullHttpRequest): HttpResponse? {
        if (request.method() != HttpMethod.GET) return null

        // The method name, controller names, URL, HTTP method and schema path come from query
        // parameters.
        val apiRequest = OpenMethodRequest.create(urlDecoder)

        // The lookup runs under a read action; navigation happens afterwards, outside it.
        val (psiMethod, project) = runReadAction {
            findMethodWithProject(apiRequest)
        }
        navigate(project, psiMethod)

        return createJsonResponse(StatusResponse("OK"))
    }

    private fun findMethodWithProject(
        request: OpenMethodRequest
    ): Pair<PsiMethod, Project> {
        val (virtualFile, project) = getFileWithProject(request.openapiFilePath)
            ?: throw RestNotFoundException("OpenAPI schema not found from path: ${request.openapiFilePath}")
        val projectNN = project ?: lastFocusedOrOpenedProject ?: ProjectManager.getInstance().defaultProject

        // The schema file must sit inside a module. Its main module bounds both search strategies
        // below.
        val mainModule = virtualFile.toPsiFile(projectNN)
            ?.module()?.run { HModule.of(this) }?.mainModule

        if (mainModule != null) {
            val controllerClassNames = request.controllerClassNames
            if (controllerClassNames.isNotEmpty()) {
                // The first strategy checks named REST controllers. The first one having a method,
                // inherited ones included, whose name equals methodName wins; overloads are
                // matched by name only.
                val controller = BeanSearch.getInstance(projectNN).queryControllers(mainModule.moduleScope)
                    .filter { it.name in controllerClassNames && BeanSearch.isRestController(it) }
                    .firstNotNullOfOrNull { it.allMethods.firstOrNull { method -> method.name == request.methodName } }
                if (controller != null) {
                    return controller to projectNN
                }
            }

            // The fallback takes the first REST endpoint whose full URL equals the requested URL
            // and whose HTTP methods include the requested one.
            val endpointsService = EndpointsService.getInstance(projectNN)
            val psiElement = endpointsService.collectEndpoints(mainModule)
                .filter { it.scope == EndpointScope.REST && it.isMethod() }
                .firstOrNull { it.fullUrl() == request.url && it.method.contains(request.requestMethod) }
                ?.psiElement
            if (psiElement is PsiMethod) {
                return psiElement to projectNN
            }

            throw RestNotFoundException("\u0421ould not find a method with the specified parameters")
        }

        throw RestNotFoundException("Module not found from path: ${request.openapiFilePath}")
    }

    /**
     * Errors default to 404, with the message wrapped in a JSON ErrorResponse.
     */
    private fun createErrorResponse(errorMessage: String, status: HttpResponseStatus = HttpResponseStatus.NOT_FOUND): HttpResponse {
        val error = ErrorResponse(errorMessage)
        val response = createJsonResponse(error)
        response.status = status
        return response
    }

    private fun createJsonResponse(src: Any): FullHttpResponse {
        val response = localGson.toJson(src)
        // The JSON text is encoded as UTF-8 into a new buffer.
        return Responses.response("application/json", Unpooled.copiedBuffer(response, Charsets.UTF_8))
    }

    private fun getFileWithProject(filePath: String): Pair<VirtualFile, Project?>? {
        // The leading ~ is expanded and separators are normalized to '/'. The path is then
        // converted back to platform separators only to test whether it is absolute.
        val vfsPath = FileUtil.toSystemIndependentName(FileUtil.expandUserHome(filePath))
        val path = Path.of(FileUtil.toSystemDependentName(vfsPath))

        return if (!path.isAbsolute) {
            // A relative path is canonicalized, collapsing "." and "..", and then looked up in the
            // open projects.
            val relativePath = FileUtil.toCanonicalPath(vfsPath, '/')
            findByRelativePath(relativePath)
        } else {
            // An absolute path must exist on disk, otherwise the result is null.
            return if (Files.exists(path)) findByAbsolutePath(path) else null
        }
    }

    /**
     * Tries each open project in turn: first relative to its guessed root, then through the
     * built-in web server's path mapping. The first hit wins.
     */
    private fun findByRelativePath(path: String): Pair<VirtualFile, Project>? {
        ProjectManager.getInstance().openProjects.forEach { project ->
            val dirFile = project.guessProjectDir()

            val virtualFile = dirFile?.findFileByRelativePath(path)
                ?: WebServerPathToFileManager.getInstance(project).findVirtualFile(path)

            if (virtualFile != null) return virtualFile to project
        }
        return null
    }

    private fun findByAbsolutePath(file: Path): Pair<VirtualFile, Project?>? {
        // Refreshing lets files created outside the IDE appear in the VFS before lookup.
        val vf = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file)
        return vf?.let {
            // The project is null when the file is not content of any open project; callers then
            // fall back.
            val project: Project? = runReadAction {
                guessProjectForContentFile(vf)
            }
            return vf to project
        }
    }

    private fun navigate(project: Project, psiMethod: PsiMethod) {
        // The requesting client's id is captured here, so the UI task later runs under that same
        // client.
        val clientId = ClientId.ownerId
        // bring the focus to the IDE window so the user sees the navigated method
        val task = Runnable {
            ClientId.withClientId(clientId) {
                PsiNavigateUtil.navigate(psiMethod)
                com.intellij.ide.impl.ProjectUtil.focusProjectWindow(project, stealFocusIfAllowed = true)
            }
        }
        val app = ApplicationManager.getApplication()
        // In unit tests, navigation finishes before the call returns. Otherwise it is queued and
        // the OK response is sent without waiting.
        if (app.isUnitTestMode) {
            app.invokeAndWait(task)
        } else {
            app.invokeLater(task)
        }
    }
}
