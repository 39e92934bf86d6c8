// Stand-in for the servers that the SDK talks to, which can't be had here: CSDS, the monitoring
// service (get engagement, send SDE) and AC/CDN, all on one local HTTPS server. Every answer is
// computed from the request and from the engagements that a test gives it.
package com.evdedex.stubs

import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class MonitoringServers(private val brandId: String) : Dispatcher() {

    /** The brand's engagements: entryPoint, campaignId, engagementId, engagementRevision, connectorId, language. */
    val engagements = mutableListOf<JSONObject>()

    /** What each visitor's SDE requests sent: their engagementAttributes and pageId. */
    val sdesByVisitor = HashMap<String, JSONArray>()

    val server = MockWebServer()
    private val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
    val clientCertificates: HandshakeCertificates = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()

    init {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory())
        server.dispatcher = this
        server.start()
    }

    val domain get() = "localhost:${server.port}"

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.url.pathSegments
        val body = request.body?.utf8()?.takeIf { it.isNotEmpty() }?.let(::JSONObject) ?: JSONObject()
        val route = "${request.method} ${path.drop(3).joinToString("/")}"
        val answer = if (path.take(3) != listOf("api", "account", brandId)) null else when {
            route == "GET service/domains" -> JSONObject().put("monitoring", domain).put("acCdn", domain)
            route == "POST app/engagement" -> session(body).also { session ->
                val entryPoints = body.optJSONArray("entryPoints") ?: JSONArray()
                engagements.firstOrNull { e -> (0 until entryPoints.length()).any { entryPoints.get(it) == e.get("entryPoint") } }?.let { e ->
                    val details = JSONObject().put("contextId", UUID.randomUUID().toString())
                    listOf("campaignId", "engagementId", "engagementRevision", "connectorId").forEach { details.put(it, e.get(it)) }
                    session.put("engagementDetails", JSONArray().put(details))
                }
            }
            route == "PUT app/sde" -> session(body).also { session ->
                sdesByVisitor.getOrPut(session.getString("visitorId")) { JSONArray() }
                    .put(JSONObject().put("pageId", body.opt("pageId")).put("engagementAttributes", body.opt("engagementAttributes")))
            }
            route.startsWith("GET campaigns/") -> engagements.firstOrNull {
                path.drop(3) == listOf("campaigns", it.get("campaignId"), "engagements", it.get("engagementId"), "revisions", it.get("engagementRevision"))
            }?.let { JSONObject().put("language", it.get("language")) }
            else -> null
        }
        return answer?.let { MockResponse(200, body = it.toString()) } ?: MockResponse(404)
    }

    /** Continues the session, visitor and page that the body names, or opens new ones. */
    private fun session(body: JSONObject) = JSONObject().apply {
        listOf("sessionId", "visitorId", "pageId").forEach { put(it, body.optString(it).ifEmpty { UUID.randomUUID().toString() }) }
    }
}
