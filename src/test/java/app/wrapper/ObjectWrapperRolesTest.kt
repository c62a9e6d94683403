/*
 * Covers more ObjectWrapper roles: menu hover handling, cipher creation with provider fallback, a
 * one-way binder request, a not-null property, boxing of primitive arrays in a map, and an emoji
 * helper for edit text. Each test builds the role from a payload and checks the effects on
 * Robolectric's main looper, the installed security providers, a local Binder or shared
 * registries.
 */
package app.wrapper

import android.content.Context
import android.os.*
import android.text.method.*
import android.view.View
import app.edittext.EditTextHelper
import app.emoji.*
import app.emojisupport.EmojiRegistry
import app.insets.ViewInsetsController
import app.menu.*
import app.requests.ServiceRequest
import app.services.*
import app.textsupport.HelperImpl
import app.widget.EditTextView
import java.security.*
import java.time.Duration
import javax.crypto.Cipher
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ObjectWrapperRolesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun hoverPostsAfter200msByMenuTokenAndExitCancels() {
        val popup = CascadingPopup(Handler(Looper.getMainLooper()))
        val (outer, inner, sub) = List(3) { MenuModel() }
        sub.open = false
        popup.shownMenus.addAll(listOf(ShownMenu(outer), ShownMenu(inner)))
        val hover = ObjectWrapper(0, popup)
        val looper = shadowOf(Looper.getMainLooper())
        // Entering an item of outer schedules opening sub after 200 ms. At 199 ms nothing has
        // changed; at 200 ms the menu shown after outer closes and sub opens.
        hover.onItemEnter(outer, MenuItemModel(true, sub))
        looper.idleFor(Duration.ofMillis(199))
        assertTrue(inner.open)
        looper.idleFor(Duration.ofMillis(1))
        assertFalse(inner.open)
        assertTrue(sub.open)

        val other = MenuModel().apply { open = false }
        // An item from a menu that is not among those shown schedules nothing, so other stays
        // closed.
        hover.onItemEnter(MenuModel(), MenuItemModel(true, other))
        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(other.open)
        hover.onItemEnter(inner, MenuItemModel(true, other))
        // Exiting the item before the delay ends cancels the pending open.
        hover.onItemExit(inner, MenuItemModel(true, other))
        looper.idleFor(Duration.ofSeconds(1))
        assertFalse(other.open)
    }

    @Test
    fun cipherTriesNamedProvidersThenTheDefault() {
        val tried = ArrayList<String?>()
        val factory = object : CipherFactory() {
            override fun newCipher(transformation: String, provider: Provider?): Cipher {
                tried.add(provider?.name)
                return super.newCipher(transformation, provider)
            }
        }
        // A named provider with no services is installed so that the first attempt fails.
        Security.addProvider(object : Provider("GmsCore_OpenSSL", "1.0", "empty") {})
        try {
            val cipher = ObjectWrapper(0, factory).createCipher("AES/CBC/PKCS5Padding") as Cipher
            assertEquals("AES/CBC/PKCS5Padding", cipher.algorithm)
            // The empty named provider fails; the next installed name, or else the default, serves.
            assertEquals("GmsCore_OpenSSL", tried[0])
            // getProvider returns null when that name is not installed, which matches an attempt
            // with no provider.
            assertEquals(Security.getProvider("AndroidOpenSSL")?.name, tried[1])
        } finally {
            // Removed in finally so that the empty provider does not affect other tests.
            Security.removeProvider("GmsCore_OpenSSL")
        }
    }

    @Test
    fun binderRequestIsSentOneWayWithTokenThenCompletes() {
        val received = ArrayList<Any?>()
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface("svc.IRequests")
                received.addAll(listOf(code, flags, reply, data.readInt(), data.readString()))
                return true
            }
        }
        val done = f2.j_2()
        ObjectWrapper(0, ServiceRequest("hello")).execute(ServiceClient(ServiceProxy(remote, "svc.IRequests")), done)
        // The request goes out as transaction 1 with flag 1, which is IBinder.FLAG_ONEWAY, and no
        // reply parcel; the interface token is followed by an int 1 and the string, and the
        // completion source is then complete.
        assertEquals(listOf(1, 1, null, 1, "hello"), received)
        assertTrue(done.isComplete)
    }

    @Test
    fun notNullPropertyAndDataBoxing() {
        // The unset-value error names the property through kotlin.jvm.internal.b_2, which Robolectric
        // loads outside its sandbox, so only the set value is read here.
        val property = ObjectWrapper(13, null)
        assertEquals("NotNullProperty(value not initialized yet)", property.toString())
        val ref = object : app.reflect.PropertyRef {}
        // Setting the payload directly initializes the property, so getValue returns it and
        // toString shows it.
        property.payload = 2.5f
        assertEquals(2.5f, property.getValue(ref))
        assertEquals("NotNullProperty(value=2.5)", property.toString())

        val data = ObjectWrapper(11)
        // Primitive and object arrays become boxed arrays, other accepted values keep their form,
        // and a null entry keeps its key. A list is rejected with the key and its class in the
        // message.
        data.boxArrayValues(hashMapOf("i" to intArrayOf(1, 2), "z" to booleanArrayOf(true), "d" to doubleArrayOf(0.5), "s" to "x", "n" to null, "a" to arrayOf("p")))
        @Suppress("UNCHECKED_CAST") val values = data.payload as HashMap<String, Any?>
        assertEquals(listOf(listOf(1, 2), listOf(true), listOf(0.5), listOf("p")), listOf("i", "z", "d", "a").map { (values[it] as Array<*>).toList() })
        assertEquals("x" to true, values["s"] to values.containsKey("n"))
        assertEquals("Key l has invalid type class java.util.ArrayList", runCatching { data.boxArrayValues(hashMapOf("l" to arrayListOf(1))) }.exceptionOrNull()?.message)
    }

    @Test
    fun emojiHelperWrapsKeyListenersAndTogglesProcessing() {
        val view = EditTextView(context)
        val helper = ObjectWrapper(view)
        // null passes through and a digits listener comes back unchanged. A text key listener is
        // wrapped, and an already wrapped listener is returned as it is.
        assertNull(helper.wrapKeyListener(null))
        val digits = DigitsKeyListener.getInstance("0123")
        assertSame(digits, helper.wrapKeyListener(digits))
        val wrapped = helper.wrapKeyListener(TextKeyListener.getInstance()) as WrappingKeyListener
        assertSame(wrapped, helper.wrapKeyListener(wrapped))

        val watcher = ((helper.payload as EditTextHelper).impl as HelperImpl).textWatcher as TextWatcherState
        val registry = EmojiRegistry.get()
        val pending = Any()
        registry.callbacks.add(pending)
        watcher.loadCallback = pending
        // Disabling turns off the watcher and removes its pending load callback from the registry.
        helper.setEnabled(false)
        assertFalse(watcher.enabled)
        assertFalse(registry.callbacks.contains(pending))
        view.setText("hi :)")
        registry.loadState = EmojiRegistry.LOAD_STATE_SUCCEEDED
        registry.processed.clear()
        // Enabling again once loading has succeeded processes the view's current text as one new
        // entry.
        helper.setEnabled(true)
        assertEquals(listOf("hi :)"), registry.processed)
        // A plain View yields an insets controller payload rather than the edit text helper.
        assertTrue(ObjectWrapper(View(context)).payload is ViewInsetsController)
    }
}
