/*
 * Checks that IdentityWeakReference equality and hashing follow the identity of the referent
 * rather than its equals, and that a cleared reference equals only itself.
 */
package app.webview.pigeon

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class IdentityWeakReferenceTest {
    @Test
    fun comparesByReferentIdentity() {
        val referent = StringBuilder("a")
        val first = IdentityWeakReference(referent)
        val second = IdentityWeakReference(referent)
        assertEquals(first, second)
        assertEquals(first.hashCode(), second.hashCode())
        // Two equal but distinct lists must give unequal references.
        assertNotEquals(IdentityWeakReference(listOf(1)), IdentityWeakReference(listOf(1)))
    }

    @Test
    fun clearedReferenceEqualsOnlyItself() {
        val referent = Any()
        val cleared = IdentityWeakReference(referent)
        val live = IdentityWeakReference(referent)
        cleared.clear()
        assertTrue(cleared == cleared)
        assertNotEquals(cleared, live)
        // Two cleared references, though both now hold null, must still differ.
        assertNotEquals(cleared, IdentityWeakReference(Any()).apply { clear() })
    }
}
