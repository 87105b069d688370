/*
 * Starts the live wallpaper service through Robolectric and drives its libGDX listener frame by
 * frame, with create and resize called by hand. Each test sets the selected item and the content
 * server address before the listener starts, then renders until a frame draws more than two quads.
 * The tests cover download and drawing, the user's own photo as item 0, and the offline screen's
 * retry. They also cover settings changed in the Settings activity, which reach the running scene
 * through the shared AppPrefs.
 */
package com.sytenia.glitter.live.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.sytenia.glitter.live.wallpaper.activities.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.Duration;

import app.session.AppPrefs;
import app.session.AppState;
import app.session.SharedPrefs;
import contentserver.ContentServer;
import gdxstub.GlStandIn;
import valsaVio.customs.CheckBoxView;
import valsaVio.customs.SpaceBarView;
import valsaVio.customs.Views;
import valsaVio.server.ServerData;

/** The wallpaper service started as the system starts it, its frames run by the GL stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GeneralLauncherTest {
    private static final int WIDTH = 1080, HEIGHT = 1920;
    private ContentServer server;
    private ServiceController<GeneralLauncher> service;
    private ApplicationListener listener;
    private AppPrefs prefs;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose the port, and online() builds the address from getPort.
        server = new ContentServer(0, Path.of("stubs/contentserver/data"));
        ServerData.INSTANCE.setS(null);
        // Static state outlives a test in the same JVM, so it is reset before the service is
        // created.
        AppState.glitterReady = false;
        // Only onCreate runs here. The engine and its listener are started later, in start().
        service = Robolectric.buildService(GeneralLauncher.class).create();
        prefs = AppPrefs.getInstance(service.get());
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        server.stop();
        System.clearProperty("glitter.contentServer");
        SharedPrefs.forget();
    }

    /**
     * The address and the selected item are set before startWallpaper. create and resize then
     * follow in the order the GL thread calls them.
     */
    private void start(int selected, String contentServer) throws Exception {
        System.setProperty("glitter.contentServer", contentServer);
        prefs.getItemId().setValue(selected);
        listener = GlStandIn.startWallpaper(service.get(), WIDTH, HEIGHT);
        listener.create();
        listener.resize(WIDTH, HEIGHT);
    }

    private String online() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Renders one frame and returns the quads it drew. */
    private int frame() {
        int before = GlStandIn.quads;
        listener.render();
        // Unlike the preview test, idle() runs only what is already due and does not move the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
        return GlStandIn.quads - before;
    }

    /** Renders frames until one draws more quads than the loading or offline screen (2); returns that count. */
    private int sceneFrame() throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        int quads;
        // Frames of two quads or fewer belong to the loading or offline screen, so rendering goes
        // on until the scene replaces them, within 20 s of wall time.
        while ((quads = frame()) <= 2) {
            assertTrue("timed out waiting for the wallpaper", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        return quads;
    }

    @Test
    public void theSelectedWallpaperIsDownloadedAndRendered() throws Exception {
        start(1002, online());
        int quads = sceneFrame();
        // The service records the link it downloaded from for each id. The link shows the request
        // went to this test server.
        assertEquals(online() + "/apps-android/glitter/v114/pics/1002", ServerData.INSTANCE.getLoadedPicLink().get(1002));
        String instructions = new String(java.nio.file.Files.readAllBytes(new File(service.get().getFilesDir(), "lw/mfiles/p_inst.txt").toPath()));
        assertTrue(instructions.contains("\"id\": 1002"));
        assertEquals("the scene keeps drawing", quads, frame());
    }

    @Test
    public void theUsersDesignIsRenderedInMode4() throws Exception {
        // A 54 by 96 PNG is written where the new chosen photo path points. Parent folders are
        // made first, because that path lies in a subfolder of filesDir.
        prefs.setNewChosenPhoto();
        File photo = new File(service.get().getFilesDir(), prefs.getChosenPhoto().getValue());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(54, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start(0, online()); // item 0, as the photo preview's set button stores it
        assertEquals("the photo and its 60 + 30 glitter lights (myw)", 1 + 90, sceneFrame());
        assertEquals("still the design", 0, prefs.getItemId().getValue());
    }

    @Test
    public void offlineScreenRetriesWhenTapped() throws Exception {
        String closed;
        // The socket is closed before the address is used, so connections to that port find
        // nothing listening and fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort();
        }
        start(1001, closed);
        // The first frames start the download attempt, which then waits on the network.
        frame();
        frame();
        // the service waits up to 6 s for the network, then shows its offline screen
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7));
        // The real sleep gives the waiting thread time to notice the advanced clock and switch to
        // the offline screen.
        Thread.sleep(500);
        assertEquals("no internet picture and the retry button", 2, frame());
        assertEquals(2, frame());

        System.setProperty("glitter.contentServer", online());
        // Worked through: side = sqrt(1080 × 1920) × 0.35 = 1440 × 0.35 = 504. buttonY = (1920 +
        // 117.9) × 0.6 ≈ 1222.8. libGDX touch coordinates count from the top, so the touch lands
        // at (540, 697).
        float side = (float) Math.sqrt((float) WIDTH * HEIGHT) * 0.35f;
        float buttonY = (HEIGHT + side * 0.234f) * 0.6f;
        Gdx.input.getInputProcessor().touchDown(WIDTH / 2, (int) (HEIGHT - buttonY), 0, 0);
        // The address was switched to the live server before the tap, so the retry succeeds and
        // the scene draws.
        assertTrue(sceneFrame() > 2);
    }

    @Test
    public void aSettingsChangeReachesTheRunningWallpaper() throws Exception {
        start(1001, online());
        int before = sceneFrame();
        // The scene draws the same count on every frame, so any later increase comes from the
        // setting.
        assertEquals(before, frame());

        // The Settings activity runs in the same process, so AppPrefs.getInstance gives it the
        // same preferences that the running wallpaper reads.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        SpaceBarView density = settings.findViewById(R.id.glitterDensity);
        Views.layoutAndDraw(density, 300, 100);
        // The drag runs from x 80 to x 290 on a bar 300 px wide, which the assertion below shows
        // is enough to store the maximum density.
        Views.touch(density, MotionEvent.ACTION_DOWN, 80, 70);
        Views.touch(density, MotionEvent.ACTION_MOVE, 290, 70);
        Views.touch(density, MotionEvent.ACTION_UP, 290, 70);
        assertEquals(prefs.getGlitterDensity().getMaxValue(), prefs.getGlitterDensity().getValue(1001), 1e-4f);

        assertTrue("more glitter lights", frame() > before);
    }

    @Test
    public void movingBackgroundChangeReloadsTheWallpaper() throws Exception {
        start(1001, online());
        sceneFrame();
        assertTrue(prefs.getBackParallax().getValue());

        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        CheckBoxView movingBack = settings.findViewById(R.id.movingBackCheckBox);
        Views.layoutAndDraw(movingBack, 500, 100);
        // The tap at x 450 of 500 hits the check box's right end and turns the moving background
        // off.
        Views.tap(movingBack, 450, 50);
        assertFalse(prefs.getBackParallax().getValue());

        // the scene is loaded again, and draws
        sceneFrame();
    }
}
