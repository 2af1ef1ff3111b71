/*
 * Wraps one target object as a one-argument function, and the kind chosen at construction decides
 * what a call does, so one class can stand in for many callbacks. Each call casts target and the
 * argument to the types that kind expects. If kind and target do not match, the call fails with
 * ClassCastException. Most kinds pass the argument, sometimes converted, to the target and return
 * Unit; kinds 1, 2 and 3 return a computed value. Kind 5 rewrites a camera use case's rotation
 * settings and republishes its configuration. Any kind without its own branch runs target as a
 * DeferredAction and returns that result.
 */
package plugins.support

import actions.DeferredAction

import common.ResultHolder
import common.ZoomInfo

import config.ImageOutputSettings

import entities.Entity

import mappers.EntityMapper

import plugin.CameraController
import plugin.ValueCallback

import rotation.RotationUtils

import serialization.TypeDescriptor

import android.util.Size

import com.google.firebase.firestore.model.MutableDocument
import com.google.firebase.firestore.pipeline.Expression

class CallbackFunction(@JvmField val target: Any, @JvmField val kind: Int
) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        return when (kind) {
            // Kind 0 hands the argument to the dispatcher and discards anything it returns.
            0 -> {
                val dispatcher = target as ResultDispatcher
                dispatcher.dispatch(p)
                Unit
            }
            // Kind 1 treats the argument as an element index and yields the element's name, a
            // colon and its descriptor's type name; index 2 describes the third element.
            1 -> {
                p as Int
                val descriptor = target as TypeDescriptor
                "${descriptor.elementNames[p]}: ${descriptor.getElementDescriptor(p).typeName()}"
            }
            // Kind 2 ignores its argument, which can only be null because of the Void cast, and
            // returns the holder's current value.
            2 -> {
                p as Void?
                (target as ResultHolder).value
            }
            // Kind 3 renders one element of a collection. An element that is the collection itself
            // prints as a placeholder, because calling its toString would recurse into the
            // collection's own rendering without end.
            3 -> {
                if (p === target as AbstractCollection<*>) {
                    "(this Collection)"
                } else {
                    p.toString()
                }
            }
            4 -> Expression.Constant.a(target as Expression.Constant, p as MutableDocument)
            5 -> {
                val intValue = p as Int
                // Kind 5 applies a new target rotation to the controller's use case, and does
                // nothing when there is no use case. -1 is the default passed when rotations are
                // read, so it marks a rotation that is not set.
                val useCase = (target as CameraController).useCase
                if (useCase != null) {
                    val currentRotation = useCase.currentConfig.getTargetRotation(-1)
                    // The update is skipped only when the current rotation is set and already
                    // equals the request.
                    if (currentRotation == -1 || currentRotation != intValue) {
                        val builder = useCase.getConfigBuilder(useCase.useCaseConfig)
                        val outputConfig = builder.getUseCaseConfig()
                        val previousRotation = outputConfig.getTargetRotation(-1)
                        // The builder starts from useCaseConfig, not currentConfig, so the
                        // rotation is checked again against that stored config before it is
                        // written.
                        if (previousRotation == -1 || previousRotation != intValue) {
                            // Builder kinds 0 and 1 get only the target rotation; every other kind
                            // also records the value as the app rotation.
                            when (builder.kind) {
                                0, 1 -> builder.mutableConfig.insertOption(ImageOutputSettings.OPTION_TARGET_ROTATION, intValue)
                                else -> {
                                    val config = builder.mutableConfig
                                    config.insertOption(ImageOutputSettings.OPTION_TARGET_ROTATION, intValue)
                                    config.insertOption(ImageOutputSettings.OPTION_APP_ROTATION, intValue)
                                }
                            }
                        }
                        if (previousRotation != -1 && intValue != -1 && previousRotation != intValue) {
                            // Example: going from 0 to 90 degrees, |90 - 0| % 180 is 90, so a
                            // 640x480 target resolution becomes 480x640. Going from 90 to 270
                            // gives 0 and keeps the size. The size is read from the config built
                            // before the rotation was inserted.
                            val previousDegrees = RotationUtils.toDegrees(previousRotation)
                            // A quarter turn swaps the target resolution's width and height.
                            if (Math.abs(RotationUtils.toDegrees(intValue) - previousDegrees) % 180 == 90) {
                                val size = outputConfig.retrieveOption(ImageOutputSettings.OPTION_TARGET_RESOLUTION, null) as Size?
                                if (size != null) {
                                    val swapped = Size(size.height, size.width)
                                    builder.mutableConfig.insertOption(ImageOutputSettings.OPTION_TARGET_RESOLUTION, swapped)
                                }
                            }
                        }
                        // useCaseConfig is replaced first because currentConfig is derived from
                        // it. With no camera attached it is copied as is; otherwise it is merged
                        // with the camera info and the extended and override configs. Listeners
                        // are notified only after both are set.
                        useCase.useCaseConfig = builder.getUseCaseConfig()
                        val camera = useCase.getCamera()
                        if (camera == null) {
                            useCase.currentConfig = useCase.useCaseConfig
                        } else {
                            useCase.currentConfig = useCase.mergeConfigs(camera.getCameraInfo(), useCase.extendedConfig, useCase.overrideConfig)
                        }
                        useCase.notifyStateChanged()
                    }
                }
                Unit
            }
            6 -> {
                p as Int
                (target as ValueCallback).invoke(
                    p
                )
                Unit
            }
            // Kind 7 passes the zoom ratio, widened to Double.
            7 -> {
                p as ZoomInfo
                (target as ValueCallback).invoke(
                    p.ratio().toDouble()
                )
                Unit
            }
            // Kind 8 converts each entity through EntityMapper, keeps the list order, and passes
            // the new list.
            8 -> {
                p as List<Entity>
                (target as ValueCallback).invoke(
                    p.map { EntityMapper.convert(it) }
                )
                Unit
            }
            else -> {
                (target as DeferredAction).invoke()
            }
        }
    }
}
