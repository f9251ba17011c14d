/*
 * Models the HttpSecurity part of a security configuration as a tree of property-table groups and
 * items, and writes edits back into the source. Each item gets this model, a label and a dotted
 * method path built by the private helpers, such as "headers.frameOptions". createPTableItems
 * builds the tree in one pass. It reads the current source through isAnyConfigured and
 * securityReader to pick which groups start expanded, which dependent items appear and which
 * authorization and session-concurrency layouts apply, while the Boot version and a declared SAML
 * dependency gate further parts. isUpdateRequired signals that a rebuild is due, and
 * createExpression rewrites or deletes one call through securityWriter.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security

import com.telsaria.ampintellij.java.ee.JavaEeClasses
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.varArgType
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.bean.security.item.BeanSelectSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.BooleanSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.EnumSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.IntSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.LongSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.OptionMethodsSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.RefererPolicyItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.SimpleSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.StringSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.StringVarArgSecurityMethodItem
import com.telsaria.ampsbb.inspector.impl.bean.security.item.UrlSecurityMethodItem
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.header.RefererPolicy
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.psi.PsiClass
import com.intellij.util.containers.orNull
import org.jetbrains.uast.UCallExpression

/**
 * The superclass receives the fully qualified HttpSecurity name and the string "http". project,
 * module, configurationPsiClass, the two modification counts, isAnyConfigured, securityReader and
 * securityWriter are used below but not declared in this class. Every item built below gets this
 * instance as its first argument, written as this@HttpSecurityInspectorModel because inside the
 * builder blocks a plain this is the builder receiver, the same value passed to securityGroup and
 * listSecurityGroup.
 */
class HttpSecurityInspectorModel(psiClass: PsiClass) : SecurityInspectorModel(
    psiClass, "org.springframework.security.config.annotation.web.builders.HttpSecurity", "http"
) {
    /**
     * Null when the servlet Filter class can't be resolved in this module. In that case the
     * Filters list below gets an empty type array.
     */
    private val servletFilterType = JavaEeClasses.Servlet.Filter
        .getFqnOptional(psiClass.project, module).orNull()?.toPsiType(project)

    /**
     * A constant label that does not depend on psiClass, the module or the Boot version.
     */
    override val name: String
        get() = "HTTP Security"

    /**
     * Every group is shown whatever methods are named. The only extra gate is hasSamlDependency
     * for the SAML group.
     */
    override fun isVisibleForMethods(vararg methods: String) = true

    /**
     * Equal counts mean the last table from createPTableItems still stands, and any difference,
     * higher or lower, asks for a rebuild. Neither count is updated in this class.
     */
    override fun isUpdateRequired(): Boolean {
        // Refresh only when the modification count has moved since the last build of the table.
        return prevModificationCount != currModificationCount
    }

    /**
     * False when there is no module, or when its build-system module can't be found. The SAML
     * group is hidden in both cases.
     */
    private fun hasSamlDependency() =
        module?.let { BuildSystemModuleProvider.getBuildSystemModule(module)
            ?.hasDeclaredDependency(CandidateDependencies.Spring.Security.saml2Provider) }
            ?: false

    /**
     * These helpers build dotted method paths, which name a chain of calls. For example,
     * headers("frameOptions") gives "headers.frameOptions".
     */
    private fun headers(name: String) = "headers.$name"

    /**
     * Same pattern as headers: sessionManagement("invalidSessionUrl") gives
     * "sessionManagement.invalidSessionUrl". Names are inserted as given, so a dotted name such as
     * "maximumSessions.expiredUrl" yields a deeper path.
     */
    private fun sessionManagement(name: String) = "sessionManagement.$name"
    /**
     * Produces a three-segment path, so sessionConcurrency("expiredUrl") gives
     * "sessionManagement.sessionConcurrency.expiredUrl". It is used only in the Boot 3.1-and-later
     * branch of the Session Management group.
     */
    private fun sessionConcurrency(name: String) = "sessionManagement.sessionConcurrency.$name"
    /**
     * rememberMe("tokenValiditySeconds") gives "rememberMe.tokenValiditySeconds". Every Remember
     * Me item and every path in that group's Advanced check is built with this helper.
     */
    private fun rememberMe(name: String) = "rememberMe.$name"
    /**
     * Used only inside the Exception Handling group, for its four items.
     */
    private fun exceptionHandling(name: String) = "exceptionHandling.$name"
    /**
     * anonymous("authorities") gives "anonymous.authorities". It is used by all six items of the
     * Anonymous group.
     */
    private fun anonymous(name: String) = "anonymous.$name"

    /**
     * Accepts dotted names, so oauth2Login("userInfoEndpoint.userService") gives
     * "oauth2Login.userInfoEndpoint.userService", a chain three calls deep under the User Info
     * Endpoint group.
     */
    private fun oauth2Login(name: String) = "oauth2Login.$name"
    /**
     * oauth2Client("authorizationCodeGrant.accessTokenResponseClient") gives
     * "oauth2Client.authorizationCodeGrant.accessTokenResponseClient". The Authorization code
     * grant group spells its own path out in full, and that text equals
     * oauth2Client("authorizationCodeGrant").
     */
    private fun oauth2Client(name: String) = "oauth2Client.$name"
    /**
     * oauth2ResourceServer("jwt.decoder") gives "oauth2ResourceServer.jwt.decoder". That path sits
     * below the JWT group, whose path "oauth2ResourceServer.jwt" is likewise written out
     * literally.
     */
    private fun oauth2ResourceServer(name: String) = "oauth2ResourceServer.$name"
    /**
     * Used only in the HTTP Basic group inside Other settings. For example, httpBasic("realm")
     * gives "httpBasic.realm".
     */
    private fun httpBasic(name: String) = "httpBasic.$name"
    private fun formLogin(name: String) = "formLogin.$name"
    /**
     * Used only within the SAML block, so these paths are built only when hasSamlDependency
     * returns true. For example, saml2Login("loginPage") gives "saml2Login.loginPage".
     */
    private fun saml2Login(name: String) = "saml2Login.$name"
    /**
     * saml2Logout("logoutRequest.logoutUrl") gives "saml2Logout.logoutRequest.logoutUrl". The
     * logout request and response subgroups pass their nested names whole in this way.
     */
    private fun saml2Logout(name: String) = "saml2Logout.$name"

    /**
     * The CSRF, JEE and X509 groups build their paths through these helpers. CORS and Request
     * Cache type theirs out in full, as in "cors.disable", and both forms give the same kind of
     * string.
     */
    private fun csrf(name: String) = "csrf.$name"
    private fun jee(name: String) = "jee.$name"
    /**
     * x509("subjectPrincipalRegex") gives "x509.subjectPrincipalRegex".
     */
    private fun x509(name: String) = "x509.$name"

    /**
     * logout("addLogoutHandler") gives "logout.addLogoutHandler". That one string is the Handlers
     * list path and also the path of every handler entry in the list.
     */
    private fun logout(name: String) = "logout.$name"

    /**
     * Every flag and condition below is computed from the source as it stands during this call.
     * isAnyConfigured fixes each group's starting state, securityReader decides the dependent
     * items and the authorization path, and the Boot version and SAML dependency are read here
     * too. A table therefore reflects only the state at its build. Groups and items are added in
     * the order the calls appear, starting with Filters and Headers and ending with Other
     * settings.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> = buildPTableItems {
        // Called with no names, so this always takes the visible branch, because the override
        // returns true for every argument.
        if (isVisibleForMethods()) {
            // The final array gives the types for the addFilter entries, as the HeaderWriter and
            // LogoutHandler arrays do for the other list groups. The group is added whether or not
            // the Filter type resolved; only this array changes.
            listSecurityGroup(
                this,
                "Filters",
                "addFilter",
                servletFilterType?.let { arrayOf(it) } ?: arrayOf()
            ) {
                // Called once for each entry the list group supplies. Every entry gets the same
                // label "Filter" and the same path "addFilter", so entries differ only by what
                // withMethodCall attaches.
                BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Filter", "addFilter").withMethodCall(it)
            }
        }

        // COLLAPSED is passed explicitly here and on the other top-level securityGroups. Nested
        // ones such as Strict Transport Security, Public Key Pinning and the OAuth and SAML
        // subgroups leave expandingPolicy at its default.
        securityGroup(this, "Headers", "headers", expandingPolicy = GroupExpandingPolicy.COLLAPSED) {
            securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", headers("disable")))
            securityItem(
                SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disable defaults", headers("defaultsDisabled")).addFirst()
            )
            // Only this item, Cache control and Content type options pass the extra true argument
            // to SimpleSecurityMethodItem. The Disabled items in every group and Disable defaults
            // leave it out.
            securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "XSS protection", headers("xssProtection"), true))
            securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Cache control", headers("cacheControl"), true))
            // The type array here always has exactly one element, the HeaderWriter type. The
            // Filters array above can be empty.
            listSecurityGroup(
                this,
                "Header Writers",
                headers("addHeaderWriter"),
                arrayOf("org.springframework.security.web.header.HeaderWriter".toPsiType(project)),
            ) {
                // Every entry shares the label "Header Writer" and the path
                // headers.addHeaderWriter. Entries are told apart only by what withMethodCall
                // attaches.
                BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Header Writer", headers("addHeaderWriter")).withMethodCall(it)
            }
            // The Advanced group starts expanded only if at least one of the listed paths is
            // already configured.
            group("Advanced", isAnyConfigured(headers("frameOptions"), headers("contentTypeOptions"),
                headers("referrerPolicy.policy"), headers("permissionsPolicy.policy"))) {
                // The empty label maps to null, which means no call. "Default" maps to an empty
                // method name, so the frameOptions call is written with nothing chained after it.
                securityItem(
                    OptionMethodsSecurityMethodItem(
                        this@HttpSecurityInspectorModel, "Frame options", headers("frameOptions"), arrayOf(
                            "" to null,
                            "Default" to "",
                            "Disabled" to "disable",
                            "Same origin" to "sameOrigin",
                            "Deny" to "deny"
                        ),
                        defaultSelected = "Default"
                    )
                )
                securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Content type options", headers("contentTypeOptions"), true))
                // Unlike the other items, this one is given no dotted path here, only a label and
                // the text of RefererPolicy.NO_REFERRER as its default. The enclosing Advanced
                // group's check still lists headers.referrerPolicy.policy.
                securityItem(
                    RefererPolicyItem(
                        this@HttpSecurityInspectorModel, "Referrer policy", RefererPolicy.NO_REFERRER.toString()
                    )
                )
                // The path names the chain headers, permissionsPolicy, policy. The same path
                // appears in the Advanced group's isAnyConfigured list, so a configured policy
                // opens the group.
                securityItem(StringSecurityMethodItem(this@HttpSecurityInspectorModel, "Permission policy", headers("permissionsPolicy.policy")))

                //HSTS
                securityGroup(
                    this,
                    "Strict Transport Security",
                    headers("httpStrictTransportSecurity"),
                    tooltip = SpringSecurityBundle.message("security.header.hsts.tooltip")
                ) {
                    // Every HSTS item path begins with headers.httpStrictTransportSecurity, the
                    // path given to this securityGroup. So Disabled here targets the disable call
                    // on that chain, not headers.disable.
                    securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", headers("httpStrictTransportSecurity.disable")))
                    // The string is the default shown in the editor: 31536000 seconds is 365 days.
                    securityItem(
                        LongSecurityMethodItem(
                            this@HttpSecurityInspectorModel,
                            "Max age (seconds)",
                            headers("httpStrictTransportSecurity.maxAgeInSeconds"),
                            "31536000"
                        )
                    )
                    // No classNames array is passed here, unlike the Authentication provider and
                    // User details service items in Other settings.
                    securityItem(BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Request matcher",
                        headers("httpStrictTransportSecurity.requestMatcher")))
                    // Neither HSTS Boolean item passes a default. Always remember and the two
                    // Logout Boolean items pass one by name.
                    securityItem(
                        BooleanSecurityMethodItem(
                            this@HttpSecurityInspectorModel,
                            "Include sub domains",
                            headers("httpStrictTransportSecurity.includeSubDomains")
                        )
                    )
                    securityItem(
                        BooleanSecurityMethodItem(
                            this@HttpSecurityInspectorModel,
                            "Preload",
                            headers("httpStrictTransportSecurity.preload")
                        )
                    )
                }

                // Unlike the HSTS group above, this group gets neither a tooltip nor an
                // expandingPolicy, so both stay at the securityGroup defaults.
                securityGroup(this, "Public Key Pinning", headers("httpPublicKeyPinning")) {
                    // The type array holds a varargs String type, not a plain String, which
                    // matches the StringVarArgSecurityMethodItem built for each pin.
                    listSecurityGroup(
                        this,
                        "SHA256 Pins",
                        headers("httpPublicKeyPinning.addSha256Pins"),
                        arrayOf(("java.lang.String".toPsiType(project)).varArgType())
                    ) {
                        // Each pin entry reuses the path
                        // headers.httpPublicKeyPinning.addSha256Pins and is told apart only by
                        // withMethodCall.
                        StringVarArgSecurityMethodItem(this@HttpSecurityInspectorModel, "Pin", headers("httpPublicKeyPinning.addSha256Pins"))
                            .withMethodCall(it)
                    }
                    // This Disabled item targets headers.httpPublicKeyPinning.disable, separate
                    // from headers.disable and from the HSTS disable.
                    securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", headers("httpPublicKeyPinning.disable")))
                    // 5184000 seconds is 60 days.
                    securityItem(LongSecurityMethodItem(this@HttpSecurityInspectorModel, "Max age (seconds)",
                        headers("httpPublicKeyPinning.maxAgeInSeconds"), "5184000"))
                    securityItem(BooleanSecurityMethodItem(this@HttpSecurityInspectorModel, "Include sub domains",
                        headers("httpPublicKeyPinning.includeSubDomains")))
                    securityItem(BooleanSecurityMethodItem(this@HttpSecurityInspectorModel, "Report only",
                        headers("httpPublicKeyPinning.reportOnly")))
                    // Report URI is a free String item rather than a UrlSecurityMethodItem like
                    // the session and login URLs.
                    securityItem(StringSecurityMethodItem(this@HttpSecurityInspectorModel, "Report URI",
                        headers("httpPublicKeyPinning.reportUri")))
                }
                // group takes only a label and a starting-expanded flag, while securityGroup also
                // takes a method path. Here the flag comes from whether
                // headers.contentSecurityPolicy is configured.
                group("Content Security Policy", isAnyConfigured(headers("contentSecurityPolicy"))) {
                    securityItem(
                        StringSecurityMethodItem(
                            this@HttpSecurityInspectorModel,
                            "Content Security Policy",
                            headers("contentSecurityPolicy")
                        )
                    )
                    // Policy directives and report-only apply to the object that
                    // contentSecurityPolicy returns, so they are offered only after that call
                    // exists in the source.
                    if (securityReader(headers("contentSecurityPolicy")) { lastMethodCall() } != null) {
                        // Both dependent items share the headers.contentSecurityPolicy prefix. If
                        // that call is removed from the source, the next build leaves them out
                        // again.
                        securityItem(
                            StringSecurityMethodItem(
                                this@HttpSecurityInspectorModel,
                                "Policy directives",
                                headers("contentSecurityPolicy.policyDirectives")
                            )
                        )
                        securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Report only",
                            headers("contentSecurityPolicy.reportOnly")))
                    }
                }
            }
        }
        when {
            // An existing authorizeHttpRequests call wins. If both styles appear, the
            // authorizeRequests call is ignored here.
            securityReader("authorizeHttpRequests") { lastMethodCall() } != null -> {
                // endpointsGroup adds its items to this same builder, after Headers and before
                // Session Management. Only one of the three branches runs, so each build adds
                // exactly one endpoints group.
                AuthorizeRequestsInspectorItemsProvider(
                    model = this@HttpSecurityInspectorModel, methodPath = "authorizeHttpRequests"
                ).endpointsGroup(this)
            }
            // Reached only when no authorizeHttpRequests call was found, so a source that uses
            // only authorizeRequests keeps that style.
            securityReader("authorizeRequests") { lastMethodCall() } != null -> {
                AuthorizeRequestsInspectorItemsProvider(
                    model = this@HttpSecurityInspectorModel, methodPath = "authorizeRequests"
                ).endpointsGroup(this)
            }
            else -> {
                // With neither call in the source, the style is picked from the project: Boot 3
                // gets authorizeHttpRequests and older versions get authorizeRequests.
                val methodPath = if (SpringUtil.isBoot3(configurationPsiClass.project)) "authorizeHttpRequests" else "authorizeRequests"
                // For example, a Boot 3 project with neither call gets methodPath
                // "authorizeHttpRequests". Once the source contains authorizeRequests, the next
                // build takes the second branch instead.
                AuthorizeRequestsInspectorItemsProvider(
                    model = this@HttpSecurityInspectorModel, methodPath = methodPath
                ).endpointsGroup(this)
            }
        }

        // Session Management holds its basic items, then one version-dependent concurrency group,
        // then Advanced. Which concurrency group is built is decided below at build time.
        securityGroup(this, "Session Management", "sessionManagement", expandingPolicy = GroupExpandingPolicy.COLLAPSED) {
            securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", sessionManagement("disable")))
            // Invalid session URL is a URL item with no default value, unlike the login URLs
            // elsewhere, which pass one.
            securityItem(
                UrlSecurityMethodItem(this@HttpSecurityInspectorModel, "Invalid session URL", sessionManagement("invalidSessionUrl"))
            )
            securityItem(
                UrlSecurityMethodItem(
                    this@HttpSecurityInspectorModel,
                    "Session auth error URL",
                    sessionManagement("sessionAuthenticationErrorUrl")
                )
            )
            // The empty label maps to null, which means no sessionFixation call at all. "Change
            // session id" is marked as the default selection.
            securityItem(
                OptionMethodsSecurityMethodItem(
                    this@HttpSecurityInspectorModel, "Session fixation", sessionManagement("sessionFixation"), arrayOf(
                        "" to null,
                        "None" to "none",
                        "New session" to "newSession",
                        "Change session id" to "changeSessionId",
                        "Migrate session" to "migrateSession"
                    ), defaultSelected = "Change session id"
                )
            )
            // The string after the path, "IF_REQUIRED", is passed to EnumSecurityMethodItem. The
            // enum type itself is not named here.
            securityItem(
                EnumSecurityMethodItem(
                    this@HttpSecurityInspectorModel,
                    "Session creation policy",
                    sessionManagement("sessionCreationPolicy"),
                    "IF_REQUIRED"
                )
            )
            // Boot 3.1+ configures concurrency through sessionConcurrency instead of maximumSessions
            if (SpringUtil.bootVersion(project)?.let { it < SpringVersion("3.1") } != false) {
                // This group opens when sessionManagement.maximumSessions is configured, the same
                // call that gates the four dependent items below.
                group("Session expiry", isAnyConfigured(sessionManagement("maximumSessions"))) {
                    securityItem(
                        IntSecurityMethodItem(
                            this@HttpSecurityInspectorModel,
                            "Maximum sessions",
                            sessionManagement("maximumSessions")
                        )
                    )
                    // The per-session options chain off the result of maximumSessions, so they are
                    // shown only once that call is present.
                    if (securityReader(sessionManagement("maximumSessions")) { lastMethodCall() } != null) {
                        // These four paths continue the chain from maximumSessions, such as
                        // sessionManagement.maximumSessions.expiredUrl, which is why they need
                        // that call to exist.
                        securityItem(
                            BooleanSecurityMethodItem(
                                this@HttpSecurityInspectorModel,
                                "Max sessions prevents login",
                                sessionManagement("maximumSessions.maxSessionsPreventsLogin"),
                                false
                            )
                        )
                        securityItem(
                            UrlSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Expired URL", sessionManagement("maximumSessions.expiredUrl")
                            )
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel,
                                "Expired session strategy",
                                sessionManagement("maximumSessions.expiredSessionStrategy")
                            )
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Session registry",
                                sessionManagement("maximumSessions.sessionRegistry")
                            )
                        )
                    }
                }
            } else {
                // On Boot 3.1 and later these paths go through the sessionConcurrency prefix,
                // which keeps the pre-3.1 maximumSessions chain out of the output.
                group("Session concurrency", isAnyConfigured(sessionManagement("sessionConcurrency"))) {
                    // Unlike the pre-3.1 branch, all five items here are built unconditionally,
                    // with no check that maximumSessions or sessionConcurrency already exists.
                    // Each path has the form sessionManagement.sessionConcurrency.<name>.
                    securityItem(
                        IntSecurityMethodItem(
                            this@HttpSecurityInspectorModel,
                            "Maximum sessions",
                            sessionConcurrency("maximumSessions")
                        )
                    )
                    securityItem(
                        BooleanSecurityMethodItem(
                            this@HttpSecurityInspectorModel,
                            "Max sessions prevents login",
                            sessionConcurrency("maxSessionsPreventsLogin"),
                            false
                        )
                    )
                    securityItem(
                        UrlSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Expired URL", sessionConcurrency("expiredUrl")
                        )
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel,
                            "Expired session strategy",
                            sessionConcurrency("expiredSessionStrategy")
                        )
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Session registry",
                            sessionConcurrency("sessionRegistry")
                        )
                    )
                }
            }
            group("Advanced", isAnyConfigured(
                sessionManagement("invalidSessionStrategy"),
                sessionManagement("sessionAuthenticationFailureHandler"), sessionManagement("enableSessionUrlRewriting"))) {
                // sessionAuthenticationStrategy is not among the paths passed to this group's
                // isAnyConfigured, so configuring it alone does not open Advanced. The other three
                // items are listed.
                securityItem(
                    BeanSelectSecurityMethodItem(
                        this@HttpSecurityInspectorModel,
                        "Session authentication strategy",
                        sessionManagement("sessionAuthenticationStrategy")
                    )
                )
                securityItem(
                    BeanSelectSecurityMethodItem(
                        this@HttpSecurityInspectorModel,
                        "Invalid session strategy",
                        sessionManagement("invalidSessionStrategy")
                    )
                )
                securityItem(
                    BeanSelectSecurityMethodItem(
                        this@HttpSecurityInspectorModel,
                        "Session auth failure handler",
                        sessionManagement("sessionAuthenticationFailureHandler")
                    )
                )
                securityItem(
                    BooleanSecurityMethodItem(
                        this@HttpSecurityInspectorModel,
                        "Enable session URL rewriting",
                        sessionManagement("enableSessionUrlRewriting")
                    )
                )
            }
        }

        // All Remember Me paths start with rememberMe. The top-level items take plain values,
        // while the Advanced items are a key plus four bean selections.
        securityGroup(this, "Remember Me", "rememberMe", expandingPolicy = GroupExpandingPolicy.COLLAPSED) {
            securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", rememberMe("disable")))
            // Parameter name and Cookie name both pass "remember-me" as defaultValue.
            securityItem(
                StringSecurityMethodItem(
                    this@HttpSecurityInspectorModel, "Parameter name", rememberMe("rememberMeParameter"),
                    defaultValue = "remember-me"
                )
            )
            securityItem(
                StringSecurityMethodItem(
                    this@HttpSecurityInspectorModel, "Cookie name", rememberMe("rememberMeCookieName"),
                    defaultValue = "remember-me"
                )
            )
            // Cookie domain has no default value, unlike the two name items above.
            securityItem(
                StringSecurityMethodItem(this@HttpSecurityInspectorModel, "Cookie domain", rememberMe("rememberMeCookieDomain"))
            )
            securityItem(
                BooleanSecurityMethodItem(this@HttpSecurityInspectorModel, "Use secure cookie", rememberMe("useSecureCookie"))
            )
            // 1209600 seconds is 14 days, which is the "two weeks" in the hint.
            securityItem(
                LongSecurityMethodItem(
                    this@HttpSecurityInspectorModel,
                    "Token validity seconds",
                    rememberMe("tokenValiditySeconds"),
                    "1209600 (two weeks)"
                )
            )
            // default = false is given by name here. Logout's two Boolean items do the same with
            // true.
            securityItem(
                BooleanSecurityMethodItem(
                    this@HttpSecurityInspectorModel,
                    "Always remember",
                    rememberMe("alwaysRemember"),
                    default = false
                )
            )
            // All five Advanced item paths are in this list, so configuring any one of them opens
            // the group.
            group("Advanced", isAnyConfigured(
                rememberMe("key"), rememberMe("authenticationSuccessHandler"), rememberMe("userDetailsService"),
                rememberMe("tokenRepository"), rememberMe("rememberMeServices")
            )) {
                securityItem(StringSecurityMethodItem(this@HttpSecurityInspectorModel, "Key", rememberMe("key")))
                securityItem(
                    BeanSelectSecurityMethodItem(
                        this@HttpSecurityInspectorModel, "Authentication success handler", rememberMe("authenticationSuccessHandler")
                    )
                )
                securityItem(
                    BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "User details service", rememberMe("userDetailsService"))
                )
                securityItem(
                    BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Token repository", rememberMe("tokenRepository"))
                )
                securityItem(
                    BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Remember me services", rememberMe("rememberMeServices"))
                )
            }
        }

        // This group has no Advanced subgroup, so all four items sit directly under Exception
        // Handling.
        securityGroup(this, "Exception Handling", "exceptionHandling", expandingPolicy = GroupExpandingPolicy.COLLAPSED) {
            securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", exceptionHandling("disable")))
            // Access denied page is a String item, while the handler and entry point below select
            // beans.
            securityItem(
                StringSecurityMethodItem(this@HttpSecurityInspectorModel, "Access denied page", exceptionHandling("accessDeniedPage"))
            )
            securityItem(
                BeanSelectSecurityMethodItem(
                    this@HttpSecurityInspectorModel,
                    "Access denied handler",
                    exceptionHandling("accessDeniedHandler")
                )
            )
            securityItem(
                BeanSelectSecurityMethodItem(
                    this@HttpSecurityInspectorModel,
                    "Authentication entry point",
                    exceptionHandling("authenticationEntryPoint")
                )
            )
        }

        securityGroup(this, "Anonymous", "anonymous", expandingPolicy = GroupExpandingPolicy.COLLAPSED) {
            securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel,"Disabled", anonymous("disable")))
            securityItem(StringSecurityMethodItem(this@HttpSecurityInspectorModel, "Key", anonymous("key")))
            // The value after the path, "anonymousUser", is the default text passed to this String
            // item.
            securityItem(
                StringSecurityMethodItem(this@HttpSecurityInspectorModel, "Principal", anonymous("principal"), "anonymousUser")
            )
            // The value after the path, "ROLE_ANONYMOUS", is passed as the default text for this
            // varargs item.
            securityItem(
                StringVarArgSecurityMethodItem(this@HttpSecurityInspectorModel, "Authorities", anonymous("authorities"), "ROLE_ANONYMOUS")
            )
            securityItem(
                BeanSelectSecurityMethodItem(
                    this@HttpSecurityInspectorModel,
                    "Authentication provider",
                    anonymous("authenticationProvider")
                )
            )
            securityItem(
                BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Authentication filter",
                    anonymous("authenticationFilter"))
            )
        }

        // OAuth 2.0
        if (isVisibleForMethods("oauth2Login", "oauth2Client", "oauth2ResourceServer")) {
            // Passing false means the OAuth group starts collapsed regardless of the
            // configuration.
            group("OAuth 2.0", false) {
                // The OAuth 2.0 block's isVisibleForMethods check always passes, so Login, Client
                // and Resource server are built in every table, each as a securityGroup on its
                // top-level path.
                securityGroup(this, "Login", "oauth2Login") {
                    securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel,"Disabled",
                        oauth2Login("disable")))
                    // Login URL and Failure URL pass "/login" and "/login?error" right after the
                    // path. Default success URL below passes "/login" by name.
                    securityItem(
                        UrlSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Login URL", oauth2Login("loginPage"), "/login"
                        )
                    )
                    securityItem(
                        UrlSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Failure URL", oauth2Login("failureUrl"), "/login?error"
                        )
                    )
                    securityItem(
                        UrlSecurityMethodItem(
                            this@HttpSecurityInspectorModel,
                            "Login processing URL",
                            oauth2Login("loginProcessingUrl"),
                            "/login/oauth2/code/*"
                        )
                    )
                    securityItem(
                        UrlSecurityMethodItem(
                            this@HttpSecurityInspectorModel,
                            "Default success URL",
                            oauth2Login("defaultSuccessUrl"),
                            defaultValue = "/login"
                        )
                    )
                    // This item's path, oauth2Login.authorizationEndpoint.baseUri, sits directly
                    // under Login rather than in Advanced or the Authorization Endpoint subgroup.
                    securityItem(
                        StringSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Authorization Endpoint", oauth2Login("authorizationEndpoint.baseUri"),
                            "/oauth2/authorization"
                        )
                    )
                    // Redirection endpoint has no default value, unlike Authorization Endpoint
                    // above.
                    securityItem(
                        StringSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Redirection endpoint", oauth2Login("redirectionEndpoint.baseUri")
                        )
                    )
                    // The list includes oauth2Login.accessTokenResponseClient, which no item here
                    // uses as its path, and oauth2Login.userInfoEndpoint. It does not include
                    // oauth2Login.authorizationEndpoint.
                    group("Advanced",
                        isAnyConfigured(
                            oauth2Login("authenticationDetailsSource"), oauth2Login("successHandler"), oauth2Login("failureHandler"),
                            oauth2Login("clientRegistrationRepository"), oauth2Login("authorizedClientRepository"),
                            oauth2Login("authorizedClientService"), oauth2Login("accessTokenResponseClient"), oauth2Login("userInfoEndpoint")
                        )
                    ) {
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Authentication details source",
                                oauth2Login("authenticationDetailsSource")
                            )
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Success handler",
                                oauth2Login("successHandler"))
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Failure handler",
                                oauth2Login("failureHandler"))
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Client registration repository",
                                oauth2Login("clientRegistrationRepository")
                            )
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Authorized client repository",
                                oauth2Login("authorizedClientRepository")
                            )
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Authorized client service",
                                oauth2Login("authorizedClientService")
                            )
                        )
                        // This item's path goes through tokenEndpoint, which is not in the
                        // Advanced group's isAnyConfigured list, so setting it alone does not
                        // expand the group.
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Access token response client",
                                oauth2Login("tokenEndpoint.accessTokenResponseClient")
                            )
                        )
                        // This subgroup opens when oauth2Login.authorizationEndpoint is
                        // configured, a path the enclosing Advanced list does not include.
                        group(
                            "Authorization Endpoint", isAnyConfigured(
                                oauth2Login("authorizationEndpoint"),
                            )
                        ) {
                            securityItem(
                                BeanSelectSecurityMethodItem(
                                    this@HttpSecurityInspectorModel, "Authorization request resolver",
                                    oauth2Login("authorizationEndpoint.authorizationRequestResolver")
                                )
                            )
                            securityItem(
                                BeanSelectSecurityMethodItem(
                                    this@HttpSecurityInspectorModel, "Authorization request repository",
                                    oauth2Login("authorizationEndpoint.authorizationRequestRepository")
                                )
                            )
                        }
                        // oauth2Login.userInfoEndpoint is also in the enclosing Advanced list, so
                        // a configured user info endpoint opens both levels.
                        group(
                            "User Info Endpoint", isAnyConfigured(
                                oauth2Login("userInfoEndpoint"),
                            )
                        ) {
                            securityItem(
                                BeanSelectSecurityMethodItem(
                                    this@HttpSecurityInspectorModel, "User service",
                                    oauth2Login("userInfoEndpoint.userService")
                                )
                            )
                            securityItem(
                                BeanSelectSecurityMethodItem(
                                    this@HttpSecurityInspectorModel, "OIDC user service",
                                    oauth2Login("userInfoEndpoint.oidcUserService")
                                )
                            )
                            securityItem(
                                BeanSelectSecurityMethodItem(
                                    this@HttpSecurityInspectorModel, "User authorities mapper",
                                    oauth2Login("userInfoEndpoint.userAuthoritiesMapper")
                                )
                            )
                        }
                    }
                }
                // Client has four direct items and one nested securityGroup. No isAnyConfigured
                // check is used inside it.
                securityGroup(this, "Client", "oauth2Client") {
                    securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel,"Disabled", oauth2Client("disable")))
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Client registration repository",
                            oauth2Client("clientRegistrationRepository")
                        )
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Authorized client repository",
                            oauth2Client("authorizedClientRepository")
                        )
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Authorized client service",
                            oauth2Client("authorizedClientService")
                        )
                    )
                    // The path is typed in full here instead of going through the oauth2Client
                    // helper. The three items below extend it by one segment each.
                    securityGroup(this, "Authorization code grant", "oauth2Client.authorizationCodeGrant") {
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Authorization request resolver",
                                oauth2Client("authorizationCodeGrant.authorizationRequestResolver")
                            )
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Authorization request repository",
                                oauth2Client("authorizationCodeGrant.authorizationRequestRepository")
                            )
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Access token response client",
                                oauth2Client("authorizationCodeGrant.accessTokenResponseClient")
                            )
                        )
                    }
                }
                // Resource server has five direct items and two nested securityGroups, JWT and
                // Opaque Token, each on its own literal path.
                securityGroup(this, "Resource server", "oauth2ResourceServer") {
                    securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel,"Disabled", oauth2ResourceServer("disable")))
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Access denied handler", oauth2ResourceServer("accessDeniedHandler"))
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel,
                            "Authentication entry point",
                            oauth2ResourceServer("authenticationEntryPoint")
                        )
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel,
                            "Authentication manager resolver",
                            oauth2ResourceServer("authenticationManagerResolver"))
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Bearer token resolver", oauth2ResourceServer("bearerTokenResolver"))
                    )
                    // All four JWT item paths start with oauth2ResourceServer.jwt, which matches
                    // this group's literal path.
                    securityGroup(this, "JWT", "oauth2ResourceServer.jwt") {
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Authentication manager", oauth2ResourceServer("jwt.authenticationManager")
                            )
                        )
                        securityItem(BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "JWT decoder", oauth2ResourceServer("jwt.decoder")))
                        // JWK set URI is a String item, not a URL item, and has no default.
                        securityItem(StringSecurityMethodItem(this@HttpSecurityInspectorModel, "JWK set URI", oauth2ResourceServer("jwt.jwkSetUri")))
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "JWT authentication converter",
                                oauth2ResourceServer("jwt.jwtAuthenticationConverter")
                            )
                        )
                    }
                    // Opaque Token has four items, and their paths all start with
                    // oauth2ResourceServer.opaqueToken.
                    securityGroup(this, "Opaque Token", "oauth2ResourceServer.opaqueToken") {
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Authentication manager",
                                oauth2ResourceServer("opaqueToken.authenticationManager")
                            )
                        )
                        securityItem(
                            StringSecurityMethodItem(this@HttpSecurityInspectorModel, "Introspection URI", oauth2ResourceServer("opaqueToken.introspectionUri"))
                        )
                        // This default is a hint for the input format, not a real credential:
                        // comma-separated values.
                        securityItem(
                            StringVarArgSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Client credentials",
                                oauth2ResourceServer("opaqueToken.introspectionClientCredentials"),
                                defaultValue = "Eg: client,password"
                            )
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Introspector", oauth2ResourceServer("opaqueToken.introspector"))
                        )
                    }
                }
            }
        }
        // OAuth 2.0 end

        securityGroup(this, "Form Login", "formLogin", expandingPolicy = GroupExpandingPolicy.COLLAPSED) {
            securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", formLogin("disable")))
            securityItem(UrlSecurityMethodItem(this@HttpSecurityInspectorModel, "Login URL", formLogin("loginPage"), "/login"))
            securityItem(UrlSecurityMethodItem(this@HttpSecurityInspectorModel, "Failure URL", formLogin("failureUrl"), "/login?error"))
            // Username parameter and Password parameter pass "username" and "password" right after
            // the path.
            securityItem(
                StringSecurityMethodItem(this@HttpSecurityInspectorModel, "Username parameter", formLogin("usernameParameter"), "username")
            )
            securityItem(
                StringSecurityMethodItem(this@HttpSecurityInspectorModel, "Password parameter", formLogin("passwordParameter"), "password")
            )
            securityItem(
                UrlSecurityMethodItem(this@HttpSecurityInspectorModel, "Default success URL", formLogin("defaultSuccessUrl"), "/login")
            )
            // All six Advanced item paths appear in this list, so configuring any one of them
            // opens the group.
            group("Advanced", isAnyConfigured(
                formLogin("loginProcessingUrl"), formLogin("failureForwardUrl"), formLogin("successForwardUrl"),
                formLogin("authenticationDetailsSource"), formLogin("successHandler"), formLogin("failureHandler")
            )) {
                securityItem(UrlSecurityMethodItem(this@HttpSecurityInspectorModel, "Login processing URL", formLogin("loginProcessingUrl")))
                securityItem(UrlSecurityMethodItem(this@HttpSecurityInspectorModel, "Failure forward URL", formLogin("failureForwardUrl")))
                securityItem(UrlSecurityMethodItem(this@HttpSecurityInspectorModel, "Success forward URL", formLogin("successForwardUrl")))
                securityItem(
                    BeanSelectSecurityMethodItem(
                        this@HttpSecurityInspectorModel, "Authentication details source",
                        formLogin("authenticationDetailsSource")
                    )
                )
                securityItem(
                    BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Success handler", formLogin("successHandler"))
                )
                securityItem(
                    BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Failure handler", formLogin("failureHandler"))
                )
            }
        }

        // SAML 2.0
        if (isVisibleForMethods("saml2Login", "saml2Logout") && hasSamlDependency()) {
            // This group's expansion is checked against the top-level saml2Login and saml2Logout
            // paths.
            group("SAML 2.0", isAnyConfigured("saml2Login", "saml2Logout")) {
                // The SAML block's only effective gate is hasSamlDependency, because
                // isVisibleForMethods returns true. Without a module or a declared saml2 provider
                // dependency none of these items exist, even if saml2Login already appears in the
                // source.
                securityGroup(this, "Login", "saml2Login") {
                    securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", saml2Login("disable")))
                    // Login URL has no default here, unlike the Form Login and OAuth Login URL
                    // items, which pass "/login".
                    securityItem(UrlSecurityMethodItem(this@HttpSecurityInspectorModel, "Login URL", saml2Login("loginPage")))
                    securityItem(
                        UrlSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Failure URL", saml2Login("failureUrl"), "/login?error"
                        )
                    )
                    securityItem(UrlSecurityMethodItem(this@HttpSecurityInspectorModel, "Login processing URL",
                        saml2Login("loginProcessingUrl")))
                    securityItem(
                        UrlSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Default success URL", saml2Login("defaultSuccessUrl"),
                            defaultValue = "/login"
                        )
                    )
                    // The six listed paths are exactly the paths of the six items below, so
                    // configuring any of them opens the group.
                    group("Advanced", isAnyConfigured(
                        saml2Login("authenticationDetailsSource"), saml2Login("successHandler"), saml2Login("failureHandler"),
                        saml2Login("authenticationConverter"), saml2Login("authenticationManager"),
                        saml2Login("relyingPartyRegistrationRepository")
                    )) {
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Authentication details source",
                                saml2Login("authenticationDetailsSource")
                            )
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Success handler",
                                saml2Login("successHandler"))
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Failure handler",
                                saml2Login("failureHandler"))
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Authentication converter",
                                saml2Login("authenticationConverter"))
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Authentication manager",
                                saml2Login("authenticationManager"))
                        )
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Relying party registration repository",
                                saml2Login("relyingPartyRegistrationRepository")
                            )
                        )
                    }
                }
                // Logout has a Disabled item, one URL item with the default "/logout", and an
                // Advanced group that holds the request and response subgroups.
                securityGroup(this, "Logout", "saml2Logout") {
                    securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", saml2Logout("disable")))
                    securityItem(UrlSecurityMethodItem(this@HttpSecurityInspectorModel, "Logout URL", saml2Logout("logoutUrl"), "/logout"))
                    // The three listed paths cover the relying party item and the two subgroups,
                    // whose own paths are saml2Logout.logoutRequest and
                    // saml2Logout.logoutResponse.
                    group("Advanced", isAnyConfigured(saml2Logout("logoutRequest"), saml2Logout("logoutResponse"), saml2Logout("relyingPartyRegistrationRepository"))) {
                        securityItem(
                            BeanSelectSecurityMethodItem(
                                this@HttpSecurityInspectorModel, "Relying party registration repository",
                                saml2Logout("relyingPartyRegistrationRepository")
                            )
                        )
                        // The group path saml2Logout.logoutRequest is the prefix of all four item
                        // paths inside it, and no expandingPolicy is given.
                        securityGroup(
                            this, "Logout request", saml2Logout("logoutRequest"),
                        ) {
                            securityItem(
                                UrlSecurityMethodItem(
                                    this@HttpSecurityInspectorModel,
                                    "URL",
                                    saml2Logout("logoutRequest.logoutUrl"),
                                    defaultValue = "/logout/saml2/slo"
                                )
                            )
                            securityItem(
                                BeanSelectSecurityMethodItem(
                                    this@HttpSecurityInspectorModel, "Request validator",
                                    saml2Logout("logoutRequest.logoutRequestValidator")
                                )
                            )
                            securityItem(
                                BeanSelectSecurityMethodItem(
                                    this@HttpSecurityInspectorModel, "Request resolver",
                                    saml2Logout("logoutRequest.logoutRequestResolver")
                                )
                            )
                            securityItem(
                                BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Request repository",
                                    saml2Logout("logoutRequest.logoutRequestRepository"))
                            )
                        }
                        // Mirrors the logout request group but with three items. Both URL items
                        // default to "/logout/saml2/slo".
                        securityGroup(
                            this, "Logout response", saml2Logout("logoutResponse"),
                        ) {
                            securityItem(
                                UrlSecurityMethodItem(
                                    this@HttpSecurityInspectorModel, "URL",
                                    saml2Logout("logoutResponse.logoutUrl"),
                                    defaultValue = "/logout/saml2/slo"
                                )
                            )
                            securityItem(
                                BeanSelectSecurityMethodItem(
                                    this@HttpSecurityInspectorModel, "Response validator",
                                    saml2Logout("logoutResponse.logoutResponseValidator")
                                )
                            )
                            securityItem(
                                BeanSelectSecurityMethodItem(
                                    this@HttpSecurityInspectorModel, "Response resolver",
                                    saml2Logout("logoutResponse.logoutResponseResolver")
                                )
                            )
                        }
                    }
                }
            }
        }
        // SAML 2.0 end

        securityGroup(this, "Logout", "logout", expandingPolicy = GroupExpandingPolicy.COLLAPSED) {
            // All Logout paths start with logout. Its Advanced group holds the only list subgroup
            // in this section.
            securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", logout("disable")))
            securityItem(
                UrlSecurityMethodItem(this@HttpSecurityInspectorModel, "Logout URL", logout("logoutUrl"), "/logout")
            )
            // The success URL default "/login?logout" is passed right after the path.
            securityItem(
                UrlSecurityMethodItem(
                    this@HttpSecurityInspectorModel, "Logout success URL", logout("logoutSuccessUrl"),
                    "/login?logout"
                )
            )
            // Both this item and Invalidate HTTP session pass default = true by name.
            securityItem(
                BooleanSecurityMethodItem(
                    this@HttpSecurityInspectorModel, "Clear authentication", logout("clearAuthentication"),
                    default = true
                )
            )
            securityItem(
                BooleanSecurityMethodItem(
                    this@HttpSecurityInspectorModel, "Invalidate HTTP session", logout("invalidateHttpSession"),
                    default = true
                )
            )
            // Delete cookies is a varargs String item with no default text.
            securityItem(
                StringVarArgSecurityMethodItem(
                    this@HttpSecurityInspectorModel, "Delete cookies", logout("deleteCookies")
                )
            )
            // The logoutSuccessHandler path is not in this isAnyConfigured list, so setting it
            // alone does not expand Advanced.
            group("Advanced", isAnyConfigured(logout("logoutRequestMatcher"), logout("addLogoutHandler"))) {
                securityItem(
                    BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Logout success handler", logout("logoutSuccessHandler"))
                )
                // Request matcher's path, logout.logoutRequestMatcher, is one of the two paths
                // that open Advanced.
                securityItem(
                    BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Request matcher", logout("logoutRequestMatcher"))
                )
                // Each handler entry is matched against the LogoutHandler type given here.
                listSecurityGroup(
                    this,
                    "Handlers",
                    logout("addLogoutHandler"),
                    arrayOf("org.springframework.security.web.authentication.logout.LogoutHandler".toPsiType(project))
                ) {
                    BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Handler", logout("addLogoutHandler"))
                        .withMethodCall(it)
                }
            }
        }

        //other methods configuration
        if (isVisibleForMethods("securityContext", "servletApi", "httpBasic", "cors",
                "csrf", "jee", "x509", "requestCache")) {
            // The group expands if any of these top-level calls exists, including authentication
            // calls that sit outside the visibility list above.
            group("Other settings", isAnyConfigured(
                "authenticationManager", "authenticationProvider", "userDetailsService", "securityContext",
                "servletApi", "httpBasic", "cors", "csrf", "jee", "x509", "requestCache"
            )) {

                //servlet api block
                if (isVisibleForMethods("securityContext", "servletApi")) {
                    // These paths are written without helpers and are placed straight in the Other
                    // settings group, not in a subgroup.
                    securityItem(
                        SimpleSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Disabled", "passwordManagement.disable"
                        )
                    )
                    // passwordManagement is not among the paths passed to the Other settings
                    // isAnyConfigured call, and neither are its disable and changePasswordPage
                    // paths.
                    securityItem(
                        UrlSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Change password page",
                            "passwordManagement.changePasswordPage", "/change-password"
                        )
                    )
                    // Authentication manager passes no classNames, while the provider and user
                    // details service items below pass one type each.
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Authentication manager",
                            "authenticationManager"
                        )
                    )
                    // classNames holds only the AuthenticationProvider type for this bean
                    // selection.
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Authentication provider",
                            "authenticationProvider", classNames = arrayOf(
                                "org.springframework.security.authentication.AuthenticationProvider".toPsiType(project)
                            )
                        )
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "User details service",
                            "userDetailsService", classNames = arrayOf(
                                "org.springframework.security.core.userdetails.UserDetailsService".toPsiType(project)
                            )
                        )
                    )
                    // requestMatcher is a top-level path that the Other settings isAnyConfigured
                    // list does not include.
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Request matcher", "requestMatcher"
                        )
                    )
                    // These two items sit directly in Other settings, and securityContext and
                    // servletApi are both names in that group's check.
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Security context repository",
                            "securityContext.securityContextRepository"
                        )
                    )
                    // Servlet API role prefix is a bean selection at servletApi.rolePrefix rather
                    // than a String item.
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Servlet API role prefix",
                            "servletApi.rolePrefix"
                        )
                    )
                }

                // Built unconditionally inside Other settings, after the servlet API items. Realm
                // passes "Realm" as its defaultValue.
                securityGroup(this, "HTTP Basic", "httpBasic", expandingPolicy = GroupExpandingPolicy.COLLAPSED) {
                    securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", httpBasic("disable")))
                    securityItem(StringSecurityMethodItem(this@HttpSecurityInspectorModel, "Realm", httpBasic("realm"), defaultValue = "Realm"))
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Authentication entry point",
                            httpBasic("authenticationEntryPoint")
                        )
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(
                            this@HttpSecurityInspectorModel, "Authentication details source",
                            httpBasic("authenticationDetailsSource")
                        )
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Port mapper", httpBasic("portMapper"))
                    )
                }
                // CORS paths are typed out in full, and cors.disable and cors.configurationSource
                // are its only items.
                securityGroup(this, "CORS", "cors", expandingPolicy = GroupExpandingPolicy.COLLAPSED) {
                    securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", "cors.disable"))
                    securityItem(BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Configuration source", "cors.configurationSource"))
                }
                // CSRF offers both ignoringAntMatchers and ignoringRequestMatchers as separate
                // varargs String items, next to three bean selections and Disabled.
                securityGroup(this, "CSRF", "csrf", expandingPolicy = GroupExpandingPolicy.COLLAPSED) {
                    securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", csrf("disable")))
                    securityItem(BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Token repository", csrf("csrfTokenRepository")))
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Require protection matcher",
                            csrf("requireCsrfProtectionMatcher"))
                    )
                    securityItem(
                        StringVarArgSecurityMethodItem(this@HttpSecurityInspectorModel, "Ignoring ant matchers", csrf("ignoringAntMatchers"))
                    )
                    securityItem(
                        StringVarArgSecurityMethodItem(this@HttpSecurityInspectorModel, "Ignoring request matchers", csrf("ignoringRequestMatchers"))
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Session authentication strategy",
                            csrf("sessionAuthenticationStrategy"))
                    )
                }
                // JEE has two varargs String items for roles and authorities and two bean
                // selections, besides Disabled.
                securityGroup(this, "JEE", "jee", expandingPolicy = GroupExpandingPolicy.COLLAPSED) {
                    securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", jee("disable")))
                    securityItem(StringVarArgSecurityMethodItem(this@HttpSecurityInspectorModel, "Mappable roles", jee("mappableRoles")))
                    securityItem(StringVarArgSecurityMethodItem(this@HttpSecurityInspectorModel, "Mappable authorities", jee("mappableAuthorities")))
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Authenticated user details",
                            jee("authenticatedUserDetailsService"))
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "J2EE pre authenticated filter",
                            jee("j2eePreAuthenticatedProcessingFilter"))
                    )
                }
                // X509 has six items. Besides Disabled, the regex is a free String and the rest
                // are bean selections.
                securityGroup(this, "X509", "x509", expandingPolicy = GroupExpandingPolicy.COLLAPSED) {
                    securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", x509("disable")))
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Authentication filter", x509("x509AuthenticationFilter"))
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Principal extractor", x509("x509PrincipalExtractor"))
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Authentication details source",
                            x509("authenticationDetailsSource"))
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "User details service",
                            x509("userDetailsService"))
                    )
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Authentication user details service",
                            x509("authenticationUserDetailsService"))
                    )
                    securityItem(
                        StringSecurityMethodItem(this@HttpSecurityInspectorModel, "Subject principal regex", x509("subjectPrincipalRegex"))
                    )
                }
                // The path requestCache.requestCache repeats the segment: a requestCache call
                // chained off the requestCache call.
                securityGroup(this, "Request Cache", "requestCache", expandingPolicy = GroupExpandingPolicy.COLLAPSED) {
                    securityItem(SimpleSecurityMethodItem(this@HttpSecurityInspectorModel, "Disabled", "requestCache.disable"))
                    securityItem(
                        BeanSelectSecurityMethodItem(this@HttpSecurityInspectorModel, "Request cache configuration", "requestCache.requestCache")
                    )
                }
            }
        }
    }

    /**
     * Rewrites the call at methodPath after a group's settings change. With arguments, only the
     * first argument is touched: an empty config deletes it, otherwise it becomes a lambda "p ->
     * p<config>". For example, with methodPath "csrf" and config ".disable()" the result is "csrf
     * -> csrf.disable()". With no arguments, an empty config deletes the whole call, otherwise the
     * config is appended after "methodPath()".
     */
    fun createExpression(newElement: UCallExpression, newConfig: String, methodPath: String, groupName: String) {
        // An empty string means the user cleared every setting in the group, so the existing
        // configuration is removed rather than rewritten.
        val isEmptyConfig = newConfig.isEmpty()
        // All three edits below are issued from inside the block passed to securityWriter with
        // this methodPath.
        securityWriter(methodPath) {
            // The branch is chosen by whether the existing call already has value arguments, not
            // by the content of newConfig.
            if (newElement.valueArguments.isNotEmpty()) {
                // If no argument maps to parameter 0, nothing is written, even when other
                // arguments exist.
                newElement.getArgumentForParameter(0)?.also {
                    // The argument found above decides only this branch. Delete receives just that
                    // argument, while the lambda replacement below receives the whole call
                    // newElement.
                    if (isEmptyConfig) {
                        delete(it)
                    } else {
                        // For example, methodPath "headers" with newConfig
                        // ".frameOptions().deny()" gives "headers ->
                        // headers.frameOptions().deny()", and that text is passed to
                        // replaceWithLambda with newElement.
                        replaceWithLambda(newElement, "$methodPath -> $methodPath${newConfig}")
                    }
                }
            } else {
                // For example, with methodPath "cors" and newConfig ".disable()", call text
                // containing "cors()" becomes "cors().disable()". With an empty newConfig the call
                // is deleted instead.
                if (isEmptyConfig) {
                    // Here the whole call is passed to delete, in contrast to the argument-only
                    // delete in the branch above.
                    delete(newElement)
                } else {
                    // A plain text replace: every "methodPath()" inside the call's source gets the
                    // config appended, not just the first. The call to sourcePsi fails if the call
                    // has no source element.
                    replaceText(newElement, newElement.sourcePsi!!.text.replace("$methodPath()", "$methodPath()${newConfig}"))
                }
            }
        }
    }
}
