/*
 * Robolectric tests for the ad flow. They cover the ad config fetched from a mock web server, ad
 * images stored in AdsTable through DownloadService, the house ad screen Onbackadds, and the
 * promoted app screen Onbackadd with its saved index. The fixtures app, server, routes, launch,
 * install, waitFor, idleFor and startedService come from AppTestBase. Each test seeds static lists
 * or preferences before building the screen under test, since the screens read that shared state
 * when created.
 */
package com.daltevex.internetspeedmeter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.daltevex.internetspeedmeter.allads.AdsTable;
import com.daltevex.internetspeedmeter.allads.AppModelFullpage;
import com.daltevex.internetspeedmeter.allads.Constantsfull;
import com.daltevex.internetspeedmeter.allads.DownloadService;
import com.daltevex.internetspeedmeter.allads.Onbackadds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode really encodes and decodes bitmaps, so the stored image's width and height
 * can be checked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest extends AppTestBase {

    private final AdsTable table = new AdsTable();

    /**
     * Builds one ad entry in the JSON shape the fetch parses, with its link derived from the
     * package name.
     */
    private static JSONObject ad(String name, String packageName, String image) throws Exception {
        return new JSONObject().put("appname", name).put("apppackage", packageName)
                .put("appurl", "https://store.example/" + packageName).put("appimage", image);
    }

    /**
     * Serves a config whose ads sit under key "0".
     */
    private void serveAds(String configid, JSONObject... ads) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject ad : ads) {
            array.put(ad);
        }
        routes.put("/ads", new MockResponse().setBody(new JSONObject().put("configid", configid).put("0", array).toString()));
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The config id last saved by the fetch, or null when none was saved.
     */
    private String configid() {
        return app.getSharedPreferences("configvalue", Context.MODE_PRIVATE).getString("configvalue", null);
    }

    @Test
    public void newConfigReplacesStoredAdsWhichSameConfigReadsBack() throws Exception {
        // The ad for an installed package is dropped from the fetched list, so only one of the two
        // served ads remains.
        install("com.ads.installed", "Installed", 10_200, 1, false);
        table.Insert(app, new AppModelFullpage("Old", "com.ads.old", "https://store.example/old", bitmap(2, 2)));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap(3, 5).compress(Bitmap.CompressFormat.PNG, 100, png);
        routes.put("/one.png", new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        serveAds("7", ad("Ad One", "com.ads.one", server.url("/one.png").toString()),
                ad("Installed", "com.ads.installed", server.url("/two.png").toString()));

        MainActivity activity = launch();
        waitFor(() -> Constantsfull.lista.size() == 1);
        assertEquals("com.ads.one", Constantsfull.lista.get(0).getAppPackage());
        // The new config id "7" clears the old stored ad before any download runs.
        assertEquals(0, table.Count(app));
        assertEquals("7", configid());
        Intent download = startedService(shadowOf(activity), DownloadService.class);
        List<AppModelFullpage> toStore = (List<AppModelFullpage>) download.getSerializableExtra("image_urls");
        assertEquals(1, toStore.size());

        // The service is started by hand with the captured intent, because Robolectric records a
        // startService call without running the service.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        waitFor(() -> table.Count(app) == 1);
        AppModelFullpage stored = table.GetAllAds(app).get(0);
        assertEquals("Ad One", stored.getAppName());
        assertEquals("com.ads.one", stored.getAppPackage());
        assertEquals("https://store.example/com.ads.one", stored.getAppUrl());
        assertEquals(3, stored.getAppImage().getWidth());
        assertEquals(5, stored.getAppImage().getHeight());

        // A second launch with the same config id loads the stored ads into listadb, fetches
        // nothing into lista and starts no download.
        Constantsfull.lista.clear();
        MainActivity again = launch();
        waitFor(() -> Constantsfull.listadb.size() == 1);
        assertEquals("Ad One", Constantsfull.listadb.get(0).getAppName());
        assertTrue(Constantsfull.lista.isEmpty());
        assertNull(startedService(shadowOf(again), DownloadService.class));
    }

    @Test
    public void failedOrAdlessFetchChangesNothing() throws Exception {
        // With no /ads route the request fails, and the error toast's text starts with the Volley
        // package name.
        table.Insert(app, new AppModelFullpage("Kept", "com.ads.kept", "https://store.example/kept", bitmap(2, 2)));
        launch();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.android.volley."));

        // A response without the "0" key counts as having no ads, so neither the config id nor the
        // stored ad changes.
        routes.put("/ads", new MockResponse().setBody("{\"configid\":\"9\"}"));
        launch();
        waitFor(() -> server.getRequestCount() == 2);
        // Gives the second response time to be handled before the test checks that nothing
        // changed.
        idleFor(500);
        assertNull(configid());
        assertEquals(1, table.Count(app));
    }

    @Test
    public void houseAdScreenShowsNextAdOpensItsLinkAndCloses() {
        Bitmap image = bitmap(6, 6);
        Constantsfull.listadb.add(new AppModelFullpage("One", "com.ads.one", "https://store.example/one", bitmap(2, 2)));
        Constantsfull.listadb.add(new AppModelFullpage("Two", "com.ads.two", "https://store.example/two", image));
        // pos 3 over two stored ads wraps to index 1, so ad Two and its 6 by 6 bitmap are shown.
        // The click opens that ad's link, and close moves pos to 2.
        Constantsfull.pos = 3;
        Activity stored = Robolectric.buildActivity(Onbackadds.class, new Intent().putExtra("string", "1")).setup().get();
        assertEquals(image, ((BitmapDrawable) ((ImageView) stored.findViewById(R.id.addshow)).getDrawable()).getBitmap());
        stored.findViewById(R.id.clickone).performClick();
        assertEquals("https://store.example/two", shadowOf(stored).getNextStartedActivity().getDataString());
        assertTrue(stored.isFinishing());
        assertEquals(2, Constantsfull.pos);

        // Over one fetched ad, pos 2 wraps to 0, and back moves it to 1.
        Constantsfull.lista.add(new AppModelFullpage("Three", "com.ads.three", "https://store.example/three",
                server.url("/three.png").toString()));
        Activity fetched = Robolectric.buildActivity(Onbackadds.class, new Intent().putExtra("string", "0")).setup().get();
        fetched.onBackPressed();
        assertTrue(fetched.isFinishing());
        assertEquals(1, Constantsfull.pos);
    }

    @Test
    public void promotedAppScreenOpensEntryAtSavedIndexAndWraps() {
        for (String name : new String[]{"a", "b", "c"}) {
            Constants.promotedApps.add(new ModelClass(name, "com.promo." + name,
                    "https://store.example/" + name, server.url("/" + name + ".png").toString(), name));
        }
        // The saved index sits in preferences "contacts" under key "name" as text. "2" selects
        // entry c, and a click advances it to "3".
        contacts().edit().putString("name", "2").commit();
        Onbackadd screen = Robolectric.buildActivity(Onbackadd.class).setup().get();
        screen.findViewById(R.id.clickone).performClick();
        idleFor(200);
        List<String> opened = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
            opened.add(intent.getDataString());
        }
        assertTrue(opened.contains("https://store.example/c"));
        assertEquals("3", contacts().getString("name", null));

        // Index 3 is past the three entries, so opening the screen wraps it to "0". Closing, and
        // then back on a new screen, each advance it by one.
        Onbackadd wrapped = Robolectric.buildActivity(Onbackadd.class).setup().get();
        assertEquals("0", contacts().getString("name", null));
        wrapped.findViewById(R.id.closeapp).performClick();
        assertEquals("1", contacts().getString("name", null));
        idleFor(500);
        assertTrue(wrapped.isFinishing());
        Onbackadd back = Robolectric.buildActivity(Onbackadd.class).setup().get();
        back.onBackPressed();
        assertEquals("2", contacts().getString("name", null));
    }

    @Test
    public void promotedAppScreenWithNoEntriesJustCloses() {
        // With no promoted apps the screen still closes, and the saved index reads "0".
        Onbackadd screen = Robolectric.buildActivity(Onbackadd.class).setup().get();
        screen.findViewById(R.id.closeapp).performClick();
        idleFor(500);
        assertTrue(screen.isFinishing());
        assertEquals("0", contacts().getString("name", null));
    }

    private android.content.SharedPreferences contacts() {
        return app.getSharedPreferences("contacts", Context.MODE_PRIVATE);
    }
}
