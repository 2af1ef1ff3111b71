package app.webview.pigeon

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/**
 * Extension of WeakReference that compares by the identity of its referent.
 */
class IdentityWeakReference @JvmOverloads constructor(instance: Any, queue: ReferenceQueue<Any>? = null) :
  WeakReference<Any>(instance, queue) {
  /** identity hash code of the referent, taken when the instance is created */
  @JvmField
  val identityHash = System.identityHashCode(instance)

  /**
   * If the WeakReference has not been garbage collected, it will compare using the references
   * equality.
   *
   * <p>If the WeakReference has been garbage collected, it is only equal to itself.
   */
  override fun equals(other: Any?): Boolean {
    // A cleared reference matches only itself, so it can still be found and removed through the
    // same object.
    val ref = get() ?: return other === this

    // Two distinct references are equal while they point to the same live object, compared by
    // identity, not equals.
    return (other is IdentityWeakReference && other.get() === ref)
  }

  /**
   * Returns the original object's identity hash code, which stays valid after it has been
   * collected.
   */
  override fun hashCode() = identityHash
}
