/*
 * Fixes how EngagementWithSession parses JSON: a missing engagementDetails gives a null list, an
 * empty array gives an empty list, a missing connectorId or conversationId defaults to an empty
 * string, and each of sessionId, visitorId and pageId is required.
 */
package com.evdedex.monitoring.model

import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EngagementWithSessionTest {

    /**
     * Raw string with the three required fields, spliced into each test object.
     */
    private val ids = """"sessionId":"s","visitorId":"v","pageId":"p""""

    @Test
    fun parsingRules() {
        assertNull(EngagementWithSession("{$ids}").engagementDetailsList)
        assertTrue(EngagementWithSession("{$ids,\"engagementDetails\":[]}").engagementDetailsList!!.isEmpty())

        val details = EngagementWithSession("{$ids,\"engagementDetails\":[{\"engagementId\":\"e\"}]}").engagementDetailsList!!.single()
        assertEquals("e", details.engagementId)
        assertEquals("", details.connectorId)
        assertEquals("", details.conversationId)

        for (missing in listOf("sessionId", "visitorId", "pageId")) {
            try {
                // Renaming the key drops just that one field while the JSON stays valid.
                EngagementWithSession("{$ids}".replace("\"$missing\"", "\"other\""))
                // Reached only if parsing did not throw JSONException.
                throw AssertionError("parsed without $missing")
            } catch (expected: JSONException) {
            }
        }
    }
}
