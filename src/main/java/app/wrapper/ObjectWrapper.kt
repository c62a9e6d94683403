/*
 * Wraps one untyped payload behind many interfaces, and kind selects which role the payload plays.
 * Each method casts payload to the type its role expects, so only the methods that match how the
 * wrapper was built work; the rest throw ClassCastException. The roles are: delegating an image
 * reader source and re-wrapping its images, a scheduled executor with bounded shutdown, a latch
 * released on success or failure, future callbacks that complete a TaskCallback or tear down
 * capture sessions, cascading menu hover timing, cipher creation across preferred providers, a
 * one-way binder call, a not-null float property, and use-case lookups over a list. The secondary
 * constructors pick the kind and build the payload, so callers choose a role through the
 * constructor they call.
 */
package app.wrapper

import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.os.SystemClock
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.Size
import android.view.Surface
import android.view.View
import androidx.camera.core.impl.O0_2
import androidx.camera.core.impl.T_2
import androidx.camera.core.impl.W_2
import androidx.camera.core.impl.f0_2
import androidx.camera.core.impl.g0_2
import androidx.camera.core.impl.r0_2
import androidx.camera.core.impl.v0_2
import app.binder.BinderProxyBase
import app.capture.SessionImpl
import app.capturedata.CaptureResultData
import app.compat.LegacyInsetsController
import app.dispatch.ForwardingListener
import app.dispatch.ImageReaderSource
import app.edittext.EditTextHelper
import app.emoji.TextWatcherState
import app.emoji.WrappingKeyListener
import app.emojisupport.EmojiRegistry
import app.futures.CompleterResolver
import app.futures.TaskCallback
import app.imageinfo.CaptureImageInfo
import app.imaging.FrameImage
import app.imaging.SettableFrameImage
import app.insets.ViewInsetsController
import app.menu.CascadingPopup
import app.menu.MenuItemModel
import app.menu.MenuModel
import app.menu.ShownMenu
import app.parcels.ParcelWriter
import app.reflect.PropertyRef
import app.remote.RemoteInvocation
import app.requests.ServiceRequest
import app.runnables.TaskRunnable
import app.services.ServiceClient
import app.services.ServiceProxy
import app.textsupport.HelperImpl
import app.widget.EditTextView
import app.widget.ItemHoverListener
import com.google.android.gms.internal.mlkit_vision_barcode.M6
import io.sentry.A_2
import io.sentry.S_2
import io.sentry.android.core.B_2
import io.sentry.android.core.F_2
import io.sentry.w0_2
import java.lang.reflect.Field
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Security
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.crypto.NoSuchPaddingException
import media.vlc.ChainedFuture
import media.vlc.ResultCallback

/**
 * kind is fixed at construction, but payload is a var and can be replaced, so each method works on
 * whatever payload holds at call time.
 */
open class ObjectWrapper(val kind: Int, var payload: Any?) : CipherPolicy, g0_2, CompleterResolver, RemoteInvocation, ResultCallback, f2.f_2, f2.e_2, f2.c_2, S_2, ItemHoverListener, v0_2 {
    /**
     * Builds the default payload for kind: 11 gives a HashMap, 14 a single-count latch, 18 a
     * single-thread scheduled executor, and 19 and 20 objects built from sentry helpers. Any other
     * kind gets an access-ordered LinkedHashMap (third argument true), which moves an entry to the
     * end on each get.
     */
    constructor(kind: Int) : this(
        kind,
        when (kind) {
            11 -> HashMap<Any?, Any?>()
            14 -> CountDownLatch(1)
            18 -> Executors.newSingleThreadScheduledExecutor(A_2(1))
            19 -> B_2(w0_2.a)
            20 -> io.sentry.util.d_2(io.flutter.embedding.engine.a_2(15))
            else -> LinkedHashMap<Any?, Any?>(0, 0.75f, true)
        },
    )

    /**
     * The flag is ignored and payload starts null, so it must be assigned before any method that
     * casts it.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    /**
     * Copies the list into a new ArrayList under kind 10, so later changes to the caller's list do
     * not reach the use-case lookups.
     */
    constructor(list: List<*>) : this(10, ArrayList(list))

    /**
     * Makes the field accessible once here, so later reflective reads and writes skip the language
     * access check.
     */
    constructor(field: Field) : this(12, field) {
        field.isAccessible = true
    }

    constructor(widget: EditTextView) : this(22, EditTextHelper(widget))

    /**
     * On API 30 (R) and above, uses a ViewInsetsController whose hostView is set to the view;
     * below that, uses a LegacyInsetsController; both get kind 15.
     */
    constructor(view: View) : this(15, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ViewInsetsController(15, view).also { it.hostView = view } else LegacyInsetsController(15, view)) {
    }

    override fun acquireLatestImage(): FrameImage? {
        // The acquired image goes through createImageProxy, so a null from the source stays null.
        return Companion.createImageProxy((this.payload as ImageReaderSource).acquireLatestImage())
    }

    override fun close() {
        (this.payload as ImageReaderSource).close()
    }

    override fun attach(completer: TaskCallback): Any {
        val chain = this.payload as ChainedFuture
        M6.f("The result can only set once!", (chain.completer == null))
        // Stores the completer on the chain; the returned text only describes the chain and
        // carries no result.
        chain.completer = completer
        return "FutureChain[$chain]"
    }

    override fun D(listener: f0_2, executor: Executor) {
        (this.payload as ImageReaderSource).D(ForwardingListener(this, listener, 0), executor)
    }

    override fun A(): FrameImage? {
        // As with acquireLatestImage, the image from A is re-wrapped, or stays null.
        return Companion.createImageProxy((this.payload as ImageReaderSource).A())
    }

    override fun getHeight(): Int {
        return (this.payload as ImageReaderSource).getHeight()
    }

    override fun getSurface(): Surface {
        return (this.payload as ImageReaderSource).getSurface()
    }


    override fun getWidth(): Int {
        return (this.payload as ImageReaderSource).getWidth()
    }

    override fun isClosed(): Boolean {
        val executor = this.payload as ScheduledExecutorService
        // Locks on the executor, the same monitor k holds, so this read cannot land in the middle
        // of a shutdown in progress.
        synchronized(executor) {
            return executor.isShutdown
        }
    }

    override fun y(): Int {
        return (this.payload as ImageReaderSource).y()
    }

    override fun i(): Int {
        return (this.payload as ImageReaderSource).i()
    }

    override fun j(): T_2 {
        return this.payload as T_2
    }


    /**
     * Shuts the executor down and waits up to timeoutMillis for running tasks. If they are still
     * running after the wait, or the wait is interrupted, it forces shutdownNow. On interrupt it
     * also restores the thread's interrupt flag so callers can still see it. Calling it again
     * after shutdown does nothing.
     */
    override fun k(timeoutMillis: Long) {
        val executor = this.payload as ScheduledExecutorService
        synchronized(executor) {
            if (!executor.isShutdown) {
                executor.shutdown()

                try {
                    if (!executor.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) {
                        executor.shutdownNow()
                    }
                } catch (e: InterruptedException) {
                    executor.shutdownNow()
                    Thread.currentThread().interrupt()
                }
            }
        }
    }

    override fun m() {
        (this.payload as ImageReaderSource).m()
    }

    /**
     * Both v and B release the latch, so a thread waiting on it wakes whether the operation
     * succeeded or failed.
     */
    override fun v() {
        (this.payload as CountDownLatch).countDown()
    }

    override fun B(e: Exception) {
        (this.payload as CountDownLatch).countDown()
    }

    override fun onFailure(e: Throwable) {
        when (this.kind) {
            9 -> {
                val completer = this.payload as TaskCallback
                // For kind 9, only a timeout fails the completer; any other failure completes it
                // with an empty list, so callers see no results instead of an error.
                if (e is TimeoutException) {
                    completer.fail(e)
                } else {
                    completer.complete(Collections.emptyList<Any>())
                }
            }

            else -> {
                // Any kind other than 9 treats payload as a capture session. The steps are:
                // release its held surfaces under its own lock, null the list so a second pass
                // skips it, report onClosed, do the same for earlier-registered sessions, and
                // finally drop it from the registry's closing set.
                val session = this.payload as SessionImpl
                synchronized(session.lock) {
                    val surfaces = session.heldSurfaces
                    if (surfaces != null) {
                        for (surface in surfaces as List<W_2>) {
                            surface.b()
                        }

                        session.heldSurfaces = null
                    }
                }

                session.stateCallback.onClosed()
                val registry = session.registry

                // Releases every session registered before this one.
                for (other in registry.getSessions() as ArrayList<SessionImpl>) {
                    if (other === session) {
                        // The loop stops at this session, so sessions after it stay untouched; if
                        // this session is not in the list, every registered session is released.
                        break
                    }
                    synchronized(other.lock) {
                        val surfaces = other.heldSurfaces
                        if (surfaces != null) {
                            for (surface in surfaces as List<W_2>) {
                                surface.b()
                            }

                            other.heldSurfaces = null
                        }
                    }

                    other.stateCallback.onClosed()
                }

                // Removal from closingSessions happens under the registry's lock, which is
                // separate from each session's own lock.
                synchronized(registry.lock) {
                    (registry.closingSessions as LinkedHashSet<Any?>).remove(session)
                }
            }
        }
    }

    override fun onSuccess(result: Any?) {
        when (this.kind) {
            9 -> {
                val list = result as List<*>
                // Completes with a copy, so later changes to the caller's result list do not reach
                // the completer.
                val copy = ArrayList(list)
                (this.payload as TaskCallback).complete(copy)
            }
            14 -> {
                (this.payload as CountDownLatch).countDown()
            }
            else -> {

            }
        }
    }

    override fun onItemEnter(menu: MenuModel, item: MenuItemModel) {
        val popup = this.payload as CascadingPopup
        // The null token clears every pending callback and message on the handler, not just this
        // menu's, so only the newest hover can fire.
        popup.handler.removeCallbacksAndMessages(null)
        val shownMenus = popup.shownMenus
        val size = shownMenus.size

        var index = 0

        // Linear search for the shown entry that holds this exact menu instance; index becomes -1
        // when none matches, and then nothing is scheduled.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }

            if (menu === (shownMenus[index] as ShownMenu).menu) {
                break
            }
            index++
        }

        if (index != -1) {
            // nextMenu is the entry after the hovered menu, or null when the hovered menu is last;
            // e.g. with three shown menus and a match at index 2, index + 1 = 3 is not below 3, so
            // nextMenu is null.
            val nextMenu: ShownMenu? = if (index + 1 < shownMenus.size) {
                shownMenus[index + 1] as ShownMenu
            } else null

            // Delays the hover reaction so quick passes over items are ignored.
            val runnable = TaskRunnable(this, nextMenu, item, menu, 3)
            // The time is 200 ms from now on the uptime clock, which is the clock postAtTime
            // expects.
            val runAtMs = SystemClock.uptimeMillis() + 200
            // The menu is the token, so onItemExit can cancel exactly this menu's pending
            // runnable.
            popup.handler.postAtTime(runnable, menu, runAtMs)
        }
    }

    override fun submit(runnable: Runnable): Future<*> {
        return (this.payload as ScheduledExecutorService).submit(runnable)
    }

    override fun toString(): String {
        // For kind 13, shows the float payload, or notes that it is not set yet while payload is
        // null.
        return if (kind == 13) {
            StringBuilder("NotNullProperty(")
                .append(if ((this.payload as Float?) != null) "value=" + (this.payload as Float?) else "value not initialized yet")
                .append(')')
                .toString()
        } else super.toString()
    }

    override fun x(runnable: Runnable, delayMillis: Long): Future<*> {
        // Runs the runnable once after delayMillis; the returned future can cancel it before it
        // starts.
        return (this.payload as ScheduledExecutorService).schedule(runnable, delayMillis, TimeUnit.MILLISECONDS)
    }


    fun checkUriPermissionGrant(provider: F_2) {
        this.payload as B_2
        val sdk = Build.VERSION.SDK_INT
        // Only on API 26 through 28 does the provider require the calling package to be its own
        // package; a null calling package is also rejected. Outside that range the method returns
        // without checks, and context!! throws if the provider has no context.
        if (sdk >= 26 && sdk <= 28) {
            val callingPackage = provider.callingPackage
            val packageName = provider.context!!.packageName
            if (callingPackage == null || callingPackage != packageName) {
                throw SecurityException("Provider does not allow for granting of Uri permissions")
            }
        }
    }

    /**
     * Collects, in list order, every use case whose class is type or a subtype of it; the result
     * is empty when none match.
     */
    fun findUseCases(type: Class<*>): ArrayList<r0_2> {
        val list = ArrayList<r0_2>()
        val iterator = (this.payload as ArrayList<r0_2>).iterator()

        while (iterator.hasNext()) {
            val useCase = iterator.next()
            if (type.isAssignableFrom(useCase.javaClass)) {
                list.add(useCase)
            }
        }

        return list
    }

    /**
     * Unlike findUseCases, this matches the exact class only, so a subclass instance is never
     * returned; it gives the first match or null.
     */
    fun findUseCase(cls: Class<*>): r0_2? {
        for (next in (this.payload as ArrayList<r0_2>)) {
            if (next.javaClass == cls) {
                return next
            }
        }
        return null
    }

    /**
     * Returns true at the first use case assignable to cls, and false once the iterator runs out,
     * which includes an empty list.
     */
    fun hasUseCaseOfType(cls: Class<*>): Boolean {
        val it = (this.payload as ArrayList<r0_2>).iterator()
        do {
            if (!it.hasNext()) {
                return false
            }
            val item = it.next()

        } while (!cls.isAssignableFrom(item.javaClass))
        return true
    }

    @Throws(
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class,
    )
    override fun createCipher(transformation: String): Any? {
        val providers = mutableListOf<Provider>()
        // Providers are tried in this array order, and names not installed on the device are
        // skipped.
        val providerNames = arrayOf(
            "GmsCore_OpenSSL", // Google Play Services
            "AndroidOpenSSL", // Android OS (fallback)
        )

        providerNames.forEach { name ->
            val provider = Security.getProvider(name)
            if (provider != null) {
                providers.add(provider)
            }
        }

        // Tries the preferred providers first, then the default one.
        var firstException: Exception? = null
        for (provider in providers) {
            try {
                // Returns the first cipher a provider can build; an exception moves on to the next
                // provider instead of propagating.
                return (this.payload as CipherFactory).newCipher(transformation, provider)
            } catch (e: Exception) {
                if (firstException == null) {
                    firstException = e
                }
            }
        }
        // Reached when no named provider is installed or every one failed; exceptions from this
        // last attempt propagate as declared.
        return (this.payload as CipherFactory).newCipher(transformation, null)
    }

    override fun onItemExit(menu: MenuModel, item: MenuItemModel) {
        (this.payload as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    override fun execute(client: Any?, resultSource: Any?) {
        val serviceClient: com.google.android.gms.common.internal.a_2 = client as ServiceClient
        val completion = resultSource as f2.j_2
        val proxy: BinderProxyBase = serviceClient.o() as ServiceProxy

        // Writes the interface token and then the ServiceRequest payload, and sends them as
        // transaction code 1 with FLAG_ONEWAY, so no reply parcel is passed and the call does not
        // wait for the remote side.
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(
            proxy.descriptor,
        )
        ParcelWriter.writeTyped(parcel, this.payload as ServiceRequest)

        try {
            proxy.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            // The parcel is recycled even if transact throws; in that case completion is never
            // signalled.
            parcel.recycle()
        }
        // Completion is signalled with null right after sending, and carries no result from the
        // remote side.
        completion.b(null)
    }

    fun getValue(property: PropertyRef): Any {
        // Returns the float payload, and throws IllegalStateException naming the property while
        // payload is still null.
        val value = this.payload as Float?
        if (value != null) {
            return value
        } else {
            throw IllegalStateException("Property " + (property as kotlin.jvm.internal.b_2).name + " should be initialized before get.")
        }
    }

    /**
     * Copies each entry into the payload map. Nulls, boxed primitives, strings and arrays of those
     * types are stored as they are, and primitive arrays are converted one element at a time into
     * boxed arrays. Any other type throws IllegalArgumentException, and entries copied before it
     * stay in the map.
     */
    fun boxArrayValues(map: HashMap<*, *>) {
        map.entries.forEach { entry ->
            val key = (entry.key as String)
            val value = entry.value
            val values = this.payload as HashMap<String, Any?>
            if (value == null) {
                // A null value is stored as an explicit null entry, not skipped.
                values[key] = null
            } else {
                val valueClass = value.javaClass
                if (valueClass != Boolean::class.javaObjectType && valueClass != Byte::class.javaObjectType && valueClass != Int::class.javaObjectType && valueClass != Long::class.javaObjectType && valueClass != Float::class.javaObjectType && valueClass != Double::class.javaObjectType && valueClass != String::class.java && valueClass != Array<Boolean>::class.java && valueClass != Array<Byte>::class.java && valueClass != Array<Int>::class.java && valueClass != Array<Long>::class.java && valueClass != Array<Float>::class.java && valueClass != Array<Double>::class.java && valueClass != Array<String>::class.java) {
                    // Primitive arrays are stored as arrays of their boxed type.
                    if (valueClass == BooleanArray::class.java) {
                        val unboxBooleanArray = value as BooleanArray
                        androidx.work.h.b
                        val boxed = arrayOfNulls<Boolean>(unboxBooleanArray.size)
                        var i = 0

                        while (i < unboxBooleanArray.size) {
                            boxed[i] = unboxBooleanArray[i]
                            i++
                        }
                        values[key] = boxed
                    } else if (valueClass == ByteArray::class.java) {
                        val unboxByteArray = value as ByteArray
                        androidx.work.h.b
                        val boxed = arrayOfNulls<Byte>(unboxByteArray.size)
                        var i = 0

                        while (i < unboxByteArray.size) {
                            boxed[i] = unboxByteArray[i]
                            i++
                        }
                        values[key] = boxed
                    } else if (valueClass == IntArray::class.java) {
                        val unboxIntArray = value as IntArray
                        androidx.work.h.b
                        // e.g. an IntArray holding 1, 2, 3 becomes an Array<Int?> of length 3
                        // holding 1, 2, 3.
                        val boxed = arrayOfNulls<Int>(unboxIntArray.size)
                        var i = 0

                        while (i < unboxIntArray.size) {
                            boxed[i] = unboxIntArray[i]
                            i++
                        }
                        values[key] = boxed
                    } else if (valueClass == LongArray::class.java) {
                        val unboxLongArray = value as LongArray
                        androidx.work.h.b
                        val boxed = arrayOfNulls<Long>(unboxLongArray.size)
                        var i = 0

                        while (i < unboxLongArray.size) {
                            boxed[i] = unboxLongArray[i]
                            i++
                        }
                        values[key] = boxed
                    } else if (valueClass == FloatArray::class.java) {
                        val unboxFloatArray = value as FloatArray
                        androidx.work.h.b
                        val boxed = arrayOfNulls<Float>(unboxFloatArray.size)
                        var i = 0

                        while (i < unboxFloatArray.size) {
                            boxed[i] = unboxFloatArray[i]
                            i++
                        }
                        values[key] = boxed
                    } else {
                        if (valueClass != DoubleArray::class.java) {
                            // Only a DoubleArray gets past this check; any other type, such as a
                            // List, throws with its key in the message.
                            throw IllegalArgumentException("Key $key has invalid type $valueClass")
                        }

                        val unboxDoubleArray = value as DoubleArray
                        androidx.work.h.b
                        val boxed = arrayOfNulls<Double>(unboxDoubleArray.size)
                        var i = 0

                        while (i < unboxDoubleArray.size) {
                            boxed[i] = unboxDoubleArray[i]
                            i++
                        }
                        values[key] = boxed
                    }
                } else {
                    values[key] = value
                }
            }
        }
    }

    /**
     * NumberKeyListener and existing WrappingKeyListener instances come back unchanged, and null
     * stays null. Any other listener is wrapped in a new WrappingKeyListener, so wrapping an
     * already wrapped listener does not nest it.
     */
    fun wrapKeyListener(keyListener: KeyListener?): KeyListener? {
        if (keyListener !is NumberKeyListener) {
            (this.payload as EditTextHelper).impl as HelperImpl
            if (keyListener is WrappingKeyListener) {
                return keyListener
            }
            return if (keyListener == null) {
                null
            } else {
                if (keyListener is NumberKeyListener) {
                    keyListener
                } else {
                    WrappingKeyListener(keyListener)
                }
            }
        }
        return keyListener
    }

    fun setEnabled(enabled: Boolean) {
        val helper = (this.payload as EditTextHelper).impl as HelperImpl
        val watcher = helper.textWatcher as TextWatcherState
        // Nothing happens when the state is unchanged. Otherwise, any load callback is removed
        // from the EmojiRegistry, the flag is stored, and enabling pushes the registry's current
        // load state to the edit text.
        if (watcher.enabled != enabled) {
            if (watcher.loadCallback != null) {
                val registry = EmojiRegistry.get()
                val callback = watcher.loadCallback
                M6.e("initCallback cannot be null", callback)
                // The callback list is changed only under the registry's write lock; unlocking in
                // finally means an exception cannot leave the lock held.
                registry.lock.writeLock().lock()

                try {
                    registry.callbacks.remove(callback)
                } finally {
                    registry.lock.writeLock().unlock()
                }
            }

            watcher.enabled = enabled
            if (enabled) {
                val loadState = EmojiRegistry.get().getLoadState()
                TextWatcherState.updateState(watcher.editText, loadState)
            }
        }
    }

    companion object {
        @JvmStatic
        fun createImageProxy(image: FrameImage?): SettableFrameImage? {
            var imageProxy: SettableFrameImage? = null

            if (image != null) {
                val tagBundle = O0_2.b
                val size = Size(image.getWidth(), image.getHeight())
                val timestamp = image.getInfo().getTimestamp()
                val resultData = CaptureResultData(null, tagBundle, timestamp)
                val imageInfo = CaptureImageInfo(resultData)

                imageProxy = SettableFrameImage(image, size, imageInfo)
            }

            return imageProxy
        }

        @JvmStatic
        fun joinUseCaseNames(wrapper: ObjectWrapper): String {
            val list = ArrayList<String>()

            val useCases = (wrapper.payload as ArrayList<r0_2>).iterator()
            while (useCases.hasNext()) {
                val cls = useCases.next().javaClass
                list.add(cls.simpleName)
            }

            val sb = StringBuilder()
            val iterator = list.iterator()

            if (iterator.hasNext()) {
                while (true) {
                    val next = iterator.next()

                    sb.append(next)
                    if (!iterator.hasNext()) {
                        break
                    }
                    sb.append(" | ")
                }
            }

            return sb.toString()
        }
    }
}
