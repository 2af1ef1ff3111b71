/*
 * Tests CallbackFunction, whose kind number picks what invoke does with the object it was built
 * around. The kinds cover dispatching, describing, reading, printing, evaluating, rotating a use
 * case, forwarding to a ValueCallback and running a deferred action. The rotation tests trace how
 * a new target rotation is written into the use case's config, merged with camera and override
 * options, and announced to state listeners. Forwarded values collect in received, which JUnit
 * makes fresh for each test.
 */
package plugins.support

import actions.DeferredAction
import android.util.Size
import android.view.Surface
import com.google.firebase.firestore.model.MutableDocument
import com.google.firebase.firestore.pipeline.Expression
import common.ResultHolder
import common.ZoomInfo
import config.ImageOutputSettings
import config.ImageOutputSettings.Companion.OPTION_APP_ROTATION
import config.ImageOutputSettings.Companion.OPTION_TARGET_RESOLUTION
import config.ImageOutputSettings.Companion.OPTION_TARGET_ROTATION
import entities.Entity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import plugin.Camera
import plugin.CameraController
import plugin.UseCase
import plugin.ValueCallback
import serialization.TypeDescriptor

@RunWith(RobolectricTestRunner::class)
class CallbackFunctionTest {
    private val received = ArrayList<Any?>()
    private val callback = ValueCallback { received.add(it) }

    /**
     * Builds the settings over a HashMap so that their options stay mutable.
     */
    private fun settings(vararg options: Pair<String, Any?>) = ImageOutputSettings(hashMapOf(*options))

    @Test
    fun dispatchesDescribesAndReads() {
        // Kind 0 passes the argument to the dispatcher and answers Unit.
        assertEquals(Unit, CallbackFunction(ResultDispatcher { received.add(it) }, 0).invoke("done"))
        assertEquals(listOf<Any?>("done"), received)

        val descriptor = object : TypeDescriptor {
            override val elementNames = listOf("id", "name")
            override fun getElementDescriptor(index: Int): TypeDescriptor = this
            override fun typeName() = "kotlin.String"
        }
        // Kind 1 names the element at the given index together with its descriptor's type name, so
        // index 1 gives the name field with kotlin.String.
        assertEquals("name: kotlin.String", CallbackFunction(descriptor, 1).invoke(1))

        // Kind 2 ignores its argument and answers the value the holder keeps.
        assertEquals("held", CallbackFunction(ResultHolder().apply { value = "held" }, 2).invoke(null))
    }

    @Test
    fun printsCollectionElementsAndEvaluatesConstants() {
        val collection = object : AbstractList<Any?>() {
            override val size = 2
            // The second element is the list itself. Kind 3 formats an argument as text, writing
            // the collection itself as (this Collection) instead of recursing.
            override fun get(index: Int): Any? = if (index == 0) 7 else this
        }
        val print = CallbackFunction(collection, 3)
        assertEquals("7", print.invoke(7))
        assertEquals("(this Collection)", print.invoke(collection))

        // Kind 4 evaluates a constant expression, so 42 comes back whatever the document holds.
        assertEquals(42L, CallbackFunction(Expression.Constant(42L), 4).invoke(MutableDocument("users/1")))
    }

    @Test
    fun quarterTurnSwapsResolutionAndNotifiesOnce() {
        // Going from rotation 0 to 90 is a quarter turn, so the target resolution of 640 by 480 is
        // expected to become 480 by 640.
        val useCase = UseCase(0, settings(OPTION_TARGET_ROTATION to Surface.ROTATION_0, OPTION_TARGET_RESOLUTION to Size(640, 480)), null)
        var notified = 0
        useCase.stateListeners.add(Runnable { notified++ })
        val rotate = CallbackFunction(CameraController(useCase), 5)

        assertEquals(Unit, rotate.invoke(Surface.ROTATION_90))
        assertEquals(Surface.ROTATION_90, useCase.currentConfig.getTargetRotation(-1))
        assertEquals(Size(480, 640), useCase.currentConfig.retrieveOption(OPTION_TARGET_RESOLUTION, null))
        // A use case of kind 0 gets no app rotation option, unlike the kind 2 use case below.
        assertNull(useCase.currentConfig.retrieveOption(OPTION_APP_ROTATION, null))
        assertEquals(1, notified)

        // Setting the same rotation again must not notify the listeners a second time.
        rotate.invoke(Surface.ROTATION_90)
        assertEquals(1, notified)
    }

    @Test
    fun otherBuildersAlsoSetAppRotationAndMergeCameraInfo() {
        // The camera's own rotation of 270 is replaced by the new value, while its other options
        // still appear in the merged config.
        val useCase = UseCase(2, settings(OPTION_TARGET_ROTATION to Surface.ROTATION_0, OPTION_TARGET_RESOLUTION to Size(640, 480)),
            Camera(settings("camera.id" to "0", OPTION_TARGET_ROTATION to Surface.ROTATION_270)))
        useCase.overrideConfig = settings("override" to true)
        // Going from 0 to 180 is a half turn, so the resolution keeps its 640 by 480 order.
        CallbackFunction(CameraController(useCase), 5).invoke(Surface.ROTATION_180)

        val current = useCase.currentConfig
        assertEquals(Surface.ROTATION_180, current.getTargetRotation(-1))
        assertEquals(Surface.ROTATION_180, current.retrieveOption(OPTION_APP_ROTATION, null))
        assertEquals(Size(640, 480), current.retrieveOption(OPTION_TARGET_RESOLUTION, null))
        assertEquals("0", current.retrieveOption("camera.id", null))
        assertEquals(true, current.retrieveOption("override", null))
        // Merging builds a new config, so the use case's own config does not gain the camera's
        // options.
        assertFalse(useCase.useCaseConfig.options.containsKey("camera.id"))
    }

    @Test
    fun unsetRotationIsSetWithoutSwapAndBadRotationThrows() {
        // With no rotation set yet, the new rotation is written and the resolution is not swapped.
        val useCase = UseCase(1, settings(OPTION_TARGET_RESOLUTION to Size(640, 480)), null)
        CallbackFunction(CameraController(useCase), 5).invoke(Surface.ROTATION_90)
        assertEquals(Surface.ROTATION_90, useCase.currentConfig.getTargetRotation(-1))
        assertEquals(Size(640, 480), useCase.currentConfig.retrieveOption(OPTION_TARGET_RESOLUTION, null))

        // A controller without a use case does nothing and answers Unit. A value that is not a
        // Surface rotation throws IllegalArgumentException.
        assertEquals(Unit, CallbackFunction(CameraController(null), 5).invoke(Surface.ROTATION_90))
        assertThrows(IllegalArgumentException::class.java) { CallbackFunction(CameraController(useCase), 5).invoke(7) }
    }

    @Test
    fun handsValuesToCallbackAndRunsDeferredActions() {
        // Kinds 6 to 8 forward to the callback: the integer as is, the zoom ratio as a Double, and
        // the entities mapped to id and name maps.
        CallbackFunction(callback, 6).invoke(3)
        CallbackFunction(callback, 7).invoke(ZoomInfo(2.5f))
        CallbackFunction(callback, 8).invoke(listOf(Entity("1", "Ada")))
        assertEquals(listOf(3, 2.5, listOf(mapOf("id" to "1", "name" to "Ada"))), received)

        assertEquals("ran", CallbackFunction(DeferredAction { "ran" }, 9).invoke(null))
        // Kind 9 runs a DeferredAction and answers its result. Given any other object, the cast
        // fails.
        assertThrows(ClassCastException::class.java) { CallbackFunction(callback, 9).invoke(null) }
    }
}
