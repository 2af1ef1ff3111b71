package plugin

/**
 * Controls the camera use case whose target rotation is set.
 */
class CameraController(@JvmField var useCase: UseCase?)
