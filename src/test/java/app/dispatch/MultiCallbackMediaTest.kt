/*
 * Tests the MultiCallback kinds that serve media and utility code. They feed listener-set events,
 * subtitle, SEI and FLAC extractors, track-info creation, random track selection, result handlers,
 * view matching and a SQLite open-helper factory. Each case builds a real or minimal target, runs
 * one MultiCallback method against it and checks the state left behind. The order of the event
 * test matters: queued events reach the listener during the flush, and the player-level onEvents
 * comes last.
 */
package app.dispatch

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.widget.*
import androidx.media3.common.*
import androidx.media3.common.util.*
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.preload.*
import androidx.media3.exoplayer.trackselection.*
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.text.*
import androidx.media3.extractor.ts.SeiReader
import callbacks.ResultHandler
import com.google.common.collect.X_2
import com.google.common.util.concurrent.*
import io.flutter.util.ViewUtils
import java.io.File
import java.util.Random
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sqlite.OpenHelperConfig
import support.DatabaseCallback

@RunWith(RobolectricTestRunner::class)
class MultiCallbackMediaTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun listenerSetEventsReachPreloadListenersAndPlayerEventsCarryTheirFlags() {
        val player = SimpleBasePlayer()
        val item = MediaItem.Builder().setUri("http://localhost/a.m3u8").build()
        val seen = ArrayList<Any>()
        val listener = object : Player.Listener, PreloadManagerListener {
            override fun onEvents(player: Player, events: Player.Events) { seen.add(player); seen.add(events.contains(7) && events.contains(9)) }
            override fun onCompleted(mediaItem: MediaItem) { seen.add(mediaItem) }
            override fun onError(error: PreloadException) { seen.add(error) }
        }
        // MultiCallback(0, player) is the iteration-finished handler, so it runs after the queued
        // events of each flush.
        val listeners = ListenerSet<Any>(Looper.getMainLooper(), MultiCallback(0, player))
        listeners.add(listener)
        val source = object : MediaSource { override fun getMediaItem() = item }
        val error = PreloadException(item, "gone", null)
        listeners.queueEvent(7, MultiCallback(13, source))
        listeners.queueEvent(9, MultiCallback(0, error))
        listeners.flushEvents()
        // Expected order: kind 13 reports the source's media item, kind 0 reports the error, then
        // onEvents gets the player with flags 7 and 9 both set.
        assertEquals(listOf(item, error, player, true), seen)
    }

    @Test
    fun cueSeiTrackAndSeekCallbacksFeedTheirExtractors() {
        val extractor = SubtitleExtractor().apply { seekTimeUs = 1_000 }
        val early = CuesWithTiming(listOf("a"), 500, 100)
        val late = CuesWithTiming(listOf("b"), 2_000, 100)
        // The early cue starts at 500 µs and ends at 600 µs, wholly before the 1 000 µs seek time,
        // so it is dropped. The late cue at 2 000 µs is kept.
        MultiCallback(18, extractor).accept(early)
        MultiCallback(18, extractor).accept(late)
        assertEquals(listOf(late), extractor.samples)
        val builder = X_2()
        // Kind 0 on the builder adds the cue without any seek filtering.
        MultiCallback(0, builder).accept(early)
        assertEquals(listOf(early), builder.build())

        val reader = SeiReader()
        // The timestamp and the payload bytes are recorded as given.
        MultiCallback(0, reader).consume(33_000, ParsableByteArray(byteArrayOf(4, 5, 6)))
        assertEquals(listOf(33_000L), reader.sampleTimesUs)
        assertTrue(reader.messages[0].contentEquals(byteArrayOf(4, 5, 6)))

        val video = TrackGroup("v", Format.Builder().setSampleMimeType("video/avc").build(), Format.Builder().setSampleMimeType("video/avc").build())
        val text = TrackGroup("t", Format.Builder().setSampleMimeType("text/vtt").build())
        val params = DefaultTrackSelector.Parameters.Builder().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
        // With support values 4 and 3, only track 0 comes back as a track info.
        val infos = MultiCallback(0, params).create(2, video, intArrayOf(4, 3))
        assertEquals(listOf(0), infos.map { (it as DefaultTrackSelector.TrackInfo).trackIndex })
        // The text group yields no track infos because text tracks are disabled in the parameters.
        assertTrue(MultiCallback(0, params).create(3, text, intArrayOf(4)).isEmpty())

        // The seeded Random makes the pick repeatable, but the test only requires one of the two
        // offered tracks.
        val selection = MultiCallback(0, RandomTrackSelection.Factory(Random(7))).createAdaptiveTrackSelection(ExoTrackSelection.Definition(video, intArrayOf(0, 1), 0))
        assertSame(video, selection.trackGroup)
        assertTrue(selection.selectedIndex in 0..1)

        val flac = MultiCallback(0, FlacStreamMetadata(44_100, 441_000))
        // 1 s at 44 100 Hz is 44 100. 20 s would be 882 000, which is capped at 441 000 − 1 = 440
        // 999.
        assertEquals(44_100L to 440_999L, flac.timeUsToTargetTime(1_000_000) to flac.timeUsToTargetTime(20_000_000))
    }

    @Test
    fun handlersTransformNotifyAndMatchViews() {
        val future = object : AbstractFuture<Any>(), A_2 {}
        val got = ArrayList<Any?>()
        val handler = ResultHandler { got.add(it); future }
        // `apply` records its input and returns the handler's future unchanged.
        assertSame(future, MultiCallback(0, handler).apply("in"))
        MultiCallback(0, handler).onSuccess("ok")
        MultiCallback(28, dev.steenbakker.mobile_scanner.h { got.add("scan:$it") }).onSuccess("codes")
        assertEquals(listOf("in", "ok", "scan:codes"), got)

        val root = FrameLayout(context).apply { addView(FrameLayout(context).apply { addView(TextView(context)) }) }
        // The TextView sits two levels below root, so the traversal must descend into nested
        // groups. No ImageView exists, hence false.
        assertTrue(ViewUtils.traverseHierarchy(root, MultiCallback(0, arrayOf<Class<*>>(TextView::class.java))))
        assertFalse(ViewUtils.traverseHierarchy(root, MultiCallback(0, arrayOf<Class<*>>(ImageView::class.java))))
    }

    @Test
    fun openHelperFactoryRefusesEmptyNameAndOpensARealNoBackupDatabase() {
        val callback = object : DatabaseCallback(1) {
            override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE t (v TEXT)")
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        // An empty database name is rejected before any file is opened.
        assertTrue(runCatching { MultiCallback(0, context).open(OpenHelperConfig("", callback)) }.exceptionOrNull() is IllegalArgumentException)
        val helper = MultiCallback(0, context).open(OpenHelperConfig("work.db", callback))
        val db = helper.writableDatabase
        db.execSQL("INSERT INTO t VALUES (?)", arrayOf("x"))
        db.rawQuery("SELECT v FROM t", null).use { it.moveToFirst(); assertEquals("x", it.getString(0)) }
        // The file lands in no-backup storage rather than in the usual databases directory.
        assertTrue(File(context.noBackupFilesDir, "work.db").exists())
        helper.close()
    }
}
