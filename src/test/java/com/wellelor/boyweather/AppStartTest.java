/*
 * The server is started once for the class, shared by its one test and stopped after it.
 * PlaceGeocoder places the device before the activity is built, so the activity's first location
 * lookup already finds the position and address. The test resolves the launcher activity through
 * the package manager, runs it through setup and polls until the weather layout shows. It then
 * checks the title bar and the located place name. print walks the visible view tree, and the
 * decor view is drawn into a bitmap for the screenshot.
 */
package com.wellelor.boyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.StandInServer;

/**
 * Starts the app as Android does (Application, then the launcher activity of the manifest) with the
 * stand-in server and a device located in 北京市 / 北京市 / 海淀区; prints the main screen's texts
 * once the weather shows and writes target/main-screen.png. The README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceGeocoder.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void appStartsWithMainScreenAndLocatedWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BoyWeatherApplication);
        PlaceGeocoder.place(39.9593, 116.2981, "北京市", "北京市", "海淀区");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views exist and are laid out before they are looked up.
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.base_title_top).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_back_layout).getVisibility());
        // The title bar is expected to hold exactly one child.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.title_bar)).getChildCount());
        View weather = main.findViewById(R.id.weather_layout);
        // Up to 200 rounds of 50 ms, about 10 s; each round runs pending main-looper work, so
        // results posted back to the UI get applied.
        for (int i = 0; i < 200 && weather.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, weather.getVisibility());
        // City and district from the geocoded address, joined by a dot.
        assertEquals("北京市.海淀区", ((TextView) main.findViewById(R.id.title_name)).getText().toString());

        View screen = main.getWindow().getDecorView();
        System.out.println("Main screen:");
        print(screen);
        // The bitmap takes the decor view's size; drawing yields real pixels because of the NATIVE
        // graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text is printed and not descended into, and an empty one prints nothing;
        // groups are walked child by child in order, and other views print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
