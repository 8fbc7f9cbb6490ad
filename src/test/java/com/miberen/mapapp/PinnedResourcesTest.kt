/*
 * Reads each id kept in ColorIds, StringIds, DimenIds and ViewIds from the app's resources,
 * asserts its resource type name and reads the value with that type's getter, so an id pointing at
 * another resource type fails here.
 */
package com.miberen.mapapp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The numeric ids that the holders keep resolve, at run time, to resources of the type their
 * readers ask for.
 */
@RunWith(RobolectricTestRunner::class)
class PinnedResourcesTest {

    private val res = RuntimeEnvironment.getApplication().resources

    @Test
    fun holderIdsResolveToResourcesOfTheirReadersTypes() {
        assertEquals("bool", res.getResourceTypeName(ColorIds.colorIdD))
        assertTrue(res.getBoolean(ColorIds.colorIdD))
        assertEquals("color", res.getResourceTypeName(StringIds.stringIdW))
        // The Kotlin literal is a Long, so toInt() wraps it to the signed ARGB int that getColor
        // returns.
        assertEquals(0xFFE53935.toInt(), res.getColor(StringIds.stringIdW, null))
        assertEquals("dimen", res.getResourceTypeName(DimenIds.dimenIdM))
        assertTrue(res.getDimension(DimenIds.dimenIdM) > 0f)
        for (id in intArrayOf(ViewIds.viewIdI4, ViewIds.viewIdLowerJ9, ViewIds.viewIdW4)) {
            assertEquals("id", res.getResourceTypeName(id))
        }
    }
}
