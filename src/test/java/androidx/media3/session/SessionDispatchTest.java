/*
 * Drives the session dispatch runnables and tasks under Robolectric, usually one type code at a
 * time. It checks each one either through recording proxies or through the session, player,
 * library and notification state it changes. rec builds proxies that log calls. expect clears the
 * log, runs one action and compares the joined log. each runs one action per type index against a
 * list of expected calls. Controller tasks, session and service plumbing, and library browsing
 * each get their own test.
 */
package androidx.media3.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.FlagSet;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.session.legacy.MediaBrowserServiceCompat;
import androidx.media3.session.legacy.MediaSessionManager;
import com.google.common.collect.b0;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.G_2;
import com.google.common.util.concurrent.ListenableFuture;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.ExecutionException;
import java.util.function.IntFunction;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each session dispatch class, built with the objects its library passes, run through each of its types. */
@RunWith(RobolectricTestRunner.class)
public class SessionDispatchTest {
    /**
     * The proxies and the session callback all write here; expect clears it before each action, so
     * entries never carry over between checks.
     */
    private final List<String> log = new ArrayList<>();

    /** Records each call as name(args), leaving out the calling controller; objects by class name. */
    @SuppressWarnings("unchecked")
    private <T> T rec(Class<T> type) {
        // Every proxied method returns null, so a recorded interface can only stand in where a
        // null return is acceptable; a primitive return type would fail on unboxing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            // equals is answered by identity and leaves no log entry.
            if (m.getName().equals("equals")) {
                return p == a[0];
            }
            StringJoiner s = new StringJoiner(",", m.getName() + "(", ")");
            // A no-argument call has a null argument array, which becomes an empty list and logs
            // as, for example, onDisconnected().
            for (Object o : a == null ? new Object[0] : a) {
                if (!(o instanceof IMediaController) && !(o instanceof MediaController)) {
                    // Nulls, numbers and booleans print by value, and anything else prints by
                    // simple class name, which is why expectations read like seekTo(7,0) or
                    // onExtrasChanged(Bundle).
                    s.add(o == null || o instanceof Number || o instanceof Boolean ? String.valueOf(o) : o.getClass().getSimpleName());
                }
            }
            log.add(s.toString());
            return null;
        });
    }

    private interface Action {
        void run() throws Exception;
    }

    private void expect(String calls, Action action) throws Exception {
        log.clear();
        action.run();
        // Several calls join with single spaces, as in onRenderedFirstFrame() onEvents(Events).
        assertEquals(calls, String.join(" ", log));
    }

    /** Runs types 0, 1, … and expects the call listed for each ("-": not run). */
    private void each(String calls, IntFunction<Action> task) throws Exception {
        // Splitting on spaces means each type's expectation must be a single call without spaces;
        // a token's position is the type code passed to task.
        String[] expected = calls.split(" ");
        for (int type = 0; type < expected.length; type++) {
            if (!expected[type].equals("-")) {
                expect(expected[type], task.apply(type));
            }
        }
    }

    private final IMediaSession session = rec(IMediaSession.class);
    private final Player.Listener listener = rec(Player.Listener.class);
    /**
     * The controller wraps a recording listener, and its impl is the c that the controller tasks
     * below are built on.
     */
    private final MediaController controller = new MediaController(rec(MediaController.Listener.class));
    private final MediaControllerImplBase c = controller.impl;
    private final MediaSession.ControllerCb cb = rec(MediaSession.ControllerCb.class);
    /**
     * Controller info for package car; cb receives the replies the tasks send back to it.
     */
    private final MediaSession.ControllerInfo info =
            new MediaSession.ControllerInfo(new MediaSessionManager.RemoteUserInfo("car", 1, 2), true, cb, Bundle.EMPTY);
    /**
     * The session's player is a controller without a listener; play and pause tasks below are
     * checked through its playWhenReady.
     */
    private final MediaController player = new MediaController(null);
    private final MediaSession.Callback callback = new MediaSession.Callback() {
        @Override
        public void onPlayerInteractionFinished(MediaSession s, MediaSession.ControllerInfo who, Player.Commands commands) {
            // Records only whether the reported commands include play/pause.
            log.add("interaction(" + commands.contains(Player.COMMAND_PLAY_PAUSE) + ")");
        }
    };
    /**
     * JUnit makes a new test instance per test method, so each test gets its own session, library,
     * stubs and notification manager.
     */
    private final MediaSession mediaSession = new MediaSession.Builder(RuntimeEnvironment.getApplication(), player).setCallback(callback).build();
    private final MediaSessionImpl impl = mediaSession.impl;
    private final MediaLibrarySessionImpl library = new MediaLibrarySessionImpl(mediaSession, player, callback);
    private final MediaLibraryServiceLegacyStub libraryStub = new MediaLibraryServiceLegacyStub(library);
    private final MediaSessionLegacyStub legacy = new MediaSessionLegacyStub(impl);
    private final MediaNotificationManager notifications = new MediaNotificationManager();
    private final MediaItem a = new MediaItem.Builder().setMediaId("a1").build();
    private final MediaItem b = new MediaItem.Builder().setMediaId("b2").build();
    /**
     * Two items with start index 1 and start position 500 ms.
     */
    private final MediaSession.MediaItemsWithStartPosition both = new MediaSession.MediaItemsWithStartPosition(Arrays.asList(a, b), 1, 500);

    /**
     * Wraps a LibraryResult in an already completed future; the library test expects code 0 to act
     * as success and -1 as failure.
     */
    private static ListenableFuture<LibraryResult> result(int code, Object value) {
        return Futures.immediateFuture(new LibraryResult(code, value));
    }

    @Test
    public void controllerTasksSendCommandsAndTellListeners() throws Exception {
        // Types 0 to 20 each send one command with sequence 7. Types 0, 1, 14 and 20 all map to
        // clearMediaItems, 18 seeks to position 0, and 19 sets volume 1.0.
        each("clearMediaItems(7) clearMediaItems(7) play(7) pause(7) prepare(7) stop(7) seekToDefaultPosition(7) seekToNext(7) "
                + "seekToPrevious(7) seekToNextMediaItem(7) seekToPreviousMediaItem(7) seekBack(7) seekForward(7) "
                + "increaseDeviceVolume(7) clearMediaItems(7) decreaseDeviceVolume(7) release(7) flushCommandQueue(7) "
                + "seekTo(7,0) setVolume(7,1.0) clearMediaItems(7)", t -> () -> new ControllerDispatchTask(c, t).run(session, 7));
        // Passed to notifyControllerListener instead, types 0 to 2 report disconnection, changed
        // extras and an empty custom layout.
        each("onDisconnected() onExtrasChanged(Bundle) onCustomLayoutChanged(EmptyList)",
                t -> () -> controller.notifyControllerListener(new ControllerDispatchTask(c, t)));
        // Type 22 has different meanings at different entry points: as a listener consumer it
        // reports changed commands, but sent as event 1 below it yields onRenderedFirstFrame.
        expect("onAvailableSessionCommandsChanged(SessionCommands)", () -> new ControllerDispatchTask(c, 22).accept(controller.listener));
        expect("onVideoSizeChanged(VideoSize)", () -> new ControllerDispatchTask(c, 21).invoke(listener));
        expect("onEvents(Events)", () -> new ControllerDispatchTask(c, 21).invoke(listener, new FlagSet.Builder().add(1).build()));
        // Through the controller's listener set: the event, then the iteration-finished event.
        controller.addListener(listener);
        expect("onRenderedFirstFrame() onEvents(Events)", () -> c.listeners.sendEvent(1, new ControllerDispatchTask(c, 22)));

        // The boolean is passed through as given; as a listener event, type 0 also reports reason
        // 1.
        each("onPlayWhenReadyChanged(true,1) onShuffleModeEnabledChanged(true)", t -> () -> new BooleanSessionTask(c, true, t).invoke(listener));
        each("setPlayWhenReady(7,true) setDeviceMuted(7,true) setShuffleModeEnabled(7,true)",
                t -> () -> new BooleanSessionTask(c, true, t).run(session, 7));
        // As listener events, types 0 to 2 and 8 are not run, and type 9 reports play-when-ready
        // false with 3 as the reason.
        each("- - - onPlaybackStateChanged(3) onRepeatModeChanged(3) onPlaybackSuppressionReasonChanged(3) onDeviceVolumeChanged(3,false) "
                + "onAudioSessionIdChanged(3) - onPlayWhenReadyChanged(false,3)", t -> () -> new ControllerListenerEvent(c, 3, t).invoke(listener));
        // As session commands, types 4, 6 and 7 are not run; 3 serves as the mode, index, volume
        // or flags.
        each("setRepeatMode(7,3) seekToDefaultPositionWithMediaItemIndex(7,3) removeMediaItem(7,3) setDeviceVolume(7,3) - "
                + "increaseDeviceVolumeWithFlags(7,3) - - decreaseDeviceVolumeWithFlags(7,3)",
                t -> () -> new ControllerListenerEvent(c, 3, t).run(session, 7));
        // The two ints go out in order, 1 then 2.
        each("removeMediaItems(7,1,2) moveMediaItem(7,1,2) setDeviceVolumeWithFlags(7,1,2)", t -> () -> new TwoIntSessionTask(c, 1, 2, t).run(session, 7));
        Surface surface = new Surface(new SurfaceTexture(0));
        // Type 1 sends null even though the task holds a surface, which clears the video surface.
        each("setVideoSurface(7,Surface) setVideoSurface(7,null)", t -> () -> new SurfaceSessionTask(c, surface, t).run(session, 7));
        // Each type takes the argument at its own index, and the boolean is sent last.
        Object[] arguments = {a, AudioAttributes.DEFAULT, new ArrayList<>()};
        each("setMediaItemWithResetPosition(7,MediaItem,true) setAudioAttributes(7,AudioAttributes,true) setMediaItemsWithResetPosition(7,ArrayList,true)",
                t -> () -> new MediaItemSessionTask(t, c, arguments[t], true).run(session, 7));
        // The first two arguments come back as width 1 and height 2.
        expect("onSurfaceSizeChanged(1,2)", () -> new PlayerWrapperEvent(1, 2, 0).invoke(listener));

        Bundle extras = new Bundle();
        // Against the controller itself, type 0 stores the very same bundle as session extras and
        // tells the listener.
        expect("onExtrasChanged(Bundle)", () -> new BundleControllerTask(0, extras).run(c));
        assertSame(extras, c.sessionExtras);
        // Against the callback, types 0 to 2 report an error, changed extras or a custom command,
        // each with sequence 7.
        each("onError(7,Bundle) onSessionExtrasChanged(7,Bundle) sendCustomCommand(7,Bundle)", t -> () -> new BundleControllerTask(t, extras).run(cb, 7));
        // Types 0 to 3 send the list itself, logged under its class name.
        each("setCustomLayout(7,b0) setMediaButtonPreferences(7,b0) onLibraryResult(7,b0) onSessionResult(7,b0)",
                t -> () -> new ListControllerTask(t, new b0<>(Arrays.asList(a))).run(cb, 7));
    }

    @Test
    public void sessionTasksChangeTheSessionAndAnswerTheController() throws Exception {
        // Session tasks run through SessionTaskRunnable, which sends their result back.
        b0<MediaItem> items = new b0<>(Arrays.asList(a, b));
        // Type 5 answers the controller with a SessionResult; the a, b, a asserted next is its a
        // and b followed by the single a that type 4 appends.
        expect("onSessionResult(7,SessionResult)", () -> new SessionTaskRunnable(new ListControllerTask(5, items), impl, info, 7).run());
        new SessionTaskRunnable(new ListControllerTask(4, new b0<>(Arrays.asList(a))), impl, info, 7).run();
        assertEquals(Arrays.asList(a, b, a), impl.playerWrapper.mediaItems);
        // Type 0 stores the list object itself as the custom layout.
        new SessionTaskRunnable(new ListControllerTask(0, items), impl, info, 7).run();
        assertSame(items, impl.customLayout);
        // This moves the item at index 0 to index 2, so a, b, a becomes b, a, a.
        new PlayerWrapperEvent(0, 2, 1).accept(impl.playerWrapper);
        assertEquals(Arrays.asList(b, a, a), impl.playerWrapper.mediaItems);
        new PlayerWrapperEvent(1, 3, 0).accept(impl.playerWrapper);
        new SessionTaskRunnable(new MediaSessionLegacyStub$2(legacy), 1, Arrays.asList(a), info, 1).run();
        assertEquals(Arrays.asList(b, a), impl.playerWrapper.mediaItems);
        // Type 6 hands the wrapper and the two items to the lambda, and the wrapper keeps the 500
        // ms start position.
        new DispatchRunnable(impl, (MediaSessionStub.MediaItemsWithStartPositionPlayerTask) (w, it) -> w.setMediaItems(it), both, 6).run();
        assertEquals(500, impl.playerWrapper.startPositionMs);

        new MediaItemSessionTask(0, legacy, b, true).run(info);
        assertTrue(impl.playerWrapper.mediaItems.equals(Arrays.asList(b)) && player.getPlayWhenReady());
        // Type 4 routes the play/pause key through the session's key handler; with playback on, it
        // pauses.
        new DispatchRunnable(new MediaSessionImpl.MediaPlayPauseKeyHandler(impl), info, new KeyEvent(0, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), 4).run();
        assertTrue(!player.getPlayWhenReady());
        // Sets both items from start index 1 and resumes playback.
        new NotificationRunnable(new MediaSessionLegacyStub$1(legacy), both, true, info).run();
        assertTrue(player.getPlayWhenReady() && impl.playerWrapper.startIndex == 1);
        // Pausing first makes the commands runnable's restart visible; the callback sees the empty
        // command set, hence interaction(false).
        player.pause();
        expect("interaction(false)", () -> new CommandsRunnable(new MediaSessionImpl$1(impl), both, true, info, Player.Commands.EMPTY).run());
        assertTrue(player.getPlayWhenReady());
        // Logs the package of the controller the session treats as current while the task runs;
        // the null assertion afterwards shows the runnables clear it again.
        Runnable task = () -> log.add(impl.controllerForCurrentRequest.getPackageName());
        // This time the interaction reports play/pause among the commands.
        expect("car interaction(true)", () -> new NotificationRunnable(impl, true, info, task).run());
        expect("car", () -> new DispatchRunnable(impl, info, task, 3).run());
        assertNull(impl.controllerForCurrentRequest);

        // A controller connecting through the service gets the session's connection result.
        MediaSessionService service = new MediaSessionService() {
            @Override
            public MediaSession onGetSession(MediaSession.ControllerInfo who) {
                // Only package car gets a session; any other package gets null.
                return who.getPackageName().equals("car") ? mediaSession : null;
            }
        };
        MediaSessionService.MediaSessionServiceStub serviceStub = new MediaSessionService.MediaSessionServiceStub(service);
        IMediaController caller = rec(IMediaController.class);
        // Type 2 connects; package car gets onConnected, while tv, for which the service has no
        // session, gets onDisconnected, each logged with 0.
        each("onConnected(0,ConnectionResult) onDisconnected(0)", t -> () -> new CommandsRunnable(serviceStub, caller,
                new MediaSessionManager.RemoteUserInfo(t == 0 ? "car" : "tv", 1, 2), new ConnectionRequest("x", Bundle.EMPTY), true, 2).run());
        // Type 5 registers the session with both the service and the notification manager.
        new DispatchRunnable(service, notifications, mediaSession, 5).run();
        assertTrue(service.sessions.equals(Arrays.asList(mediaSession)) && notifications.sessions.equals(service.sessions));

        // Notifications: new buttons request a new one; a stale built one is not shown.
        new CommandsRunnable(notifications, mediaSession, new b0<>(Arrays.asList("x")), new Q_2<>(Arrays.asList("y")), true, 0).run();
        // Buttons from both lists are joined in order, x then y, under the session.
        assertEquals(Arrays.asList("x", "y"), notifications.buttons.get(mediaSession));
        MediaNotification first = new MediaNotification(1, null);
        // With flag 0 the built notification is dropped; with flag 1 the same notification is
        // stored for the session.
        new SessionTaskRunnable(notifications, 0, mediaSession, first, 0).run();
        assertNull(notifications.notifications.get(mediaSession));
        new SessionTaskRunnable(notifications, 1, mediaSession, first, 0).run();
        assertSame(first, notifications.notifications.get(mediaSession));
        // A null notification with false clears the stored one and leaves the foreground start
        // off.
        new NotificationRunnable(notifications, mediaSession, null, false).run();
        assertTrue(notifications.notifications.get(mediaSession) == null && !notifications.startInForeground);

        // Executors post on their thread; the holder completes with the controller.
        MediaControllerHolder holder = new MediaControllerHolder(Looper.getMainLooper());
        // Executor type n posts to target n's thread; here all four run only once the main looper
        // is idled, in submission order.
        Object[] targets = {holder, library, notifications, impl};
        for (int type = 0; type < 4; type++) {
            int t = type;
            new DispatchingExecutor(type, targets[type]).execute(() -> log.add("posted" + t));
        }
        expect("posted0 posted1 posted2 posted3", () -> shadowOf(Looper.getMainLooper()).idle());
        // Type 0 only records the controller, and type 1 completes the holder's future with it.
        new HolderControllerRunnable(holder, controller, 0).run();
        assertTrue(holder.controller == controller && !holder.isDone());
        new HolderControllerRunnable(holder, controller, 1).run();
        assertSame(controller, holder.get());
    }

    @Test
    public void libraryTasksAnswerBrowsersAndControllers() throws Exception {
        // Subscribing to root and news through the legacy stub and then running library type 2 for
        // news leaves root as the only subscription.
        library.children.put("root", Arrays.asList(a, b));
        new DispatchRunnable(libraryStub, info, "root", 0).run();
        new DispatchRunnable(libraryStub, info, "news", 0).run();
        new DispatchRunnable(library, info, "news", 2).run();
        assertEquals(Arrays.asList("root"), new ArrayList<>(library.subscriptions.get(info)));
        // A result with code 0 keeps the controller's subscription entry, and one with code -1
        // removes the whole entry.
        new LibraryInfoRunnable(library, result(0, null), info, 0).run();
        assertTrue(library.subscriptions.containsKey(info));
        new LibraryInfoRunnable(library, result(-1, null), info, 0).run();
        assertTrue(!library.subscriptions.containsKey(info));
        expect("onLibraryResult(0,LibraryResult)", () -> new LibraryInfoRunnable(library, result(0, a), info, 1).run());
        // Type 0 replies as a library result and type 1 as a session result, both with sequence 7.
        each("onLibraryResult(7,LibraryResult) onSessionResult(7,SessionResult)", t -> () -> new LibrarySessionRunnable(library, result(0, a), info, 7, t).run());

        // Results 0 to 2 are filled by the three browse runnables, and 3 to 5 by
        // LegacyResultRunnable types 0 to 2 given a failing result.
        List<MediaBrowserServiceCompat.Result<Object>> results = new ArrayList<>();
        while (results.size() < 6) {
            results.add(new MediaBrowserServiceCompat.Result<>());
        }
        new LegacyBrowseRunnable(libraryStub, info, results.get(0), "root", Bundle.EMPTY).run();
        new LegacyBrowseRunnable(libraryStub, "b2", info, results.get(1), Bundle.EMPTY).run();
        new LegacyBrowseRunnable(libraryStub, info, results.get(2), Bundle.EMPTY, "1").run();
        for (int type = 0; type < 3; type++) {
            new LegacyResultRunnable(result(-1, a), results.get(3 + type), type).run();
        }
        // Browsing root yields both children, item b2 yields b, and the third call yields just a;
        // the failures give null, null and an empty list.
        assertEquals(Arrays.asList(Arrays.asList(a, b), b, Arrays.asList(a), null, null, new ArrayList<>()),
                Arrays.asList(results.stream().map(r -> r.result).toArray()));
        assertTrue(results.get(3).isDone && results.get(4).error != null);

        // Type 0 maps success to the value and failure to null, while type 1 fails the future, so
        // get throws ExecutionException.
        assertSame(a, new LibraryResultMapper(libraryStub, 0).apply(new LibraryResult(0, a)).get());
        assertNull(new LibraryResultMapper(libraryStub, 0).apply(new LibraryResult(-1, a)).get());
        assertThrows(ExecutionException.class, () -> new LibraryResultMapper(libraryStub, 1).apply(new LibraryResult(-1, a)).get());
        // Type 1 sets b on the settable future once the given result completes, so b arrives
        // rather than the result's null value.
        G_2 settable = new G_2();
        new DispatchRunnable(result(0, null), settable, b, 1).run();
        assertSame(b, settable.get());
    }
}
