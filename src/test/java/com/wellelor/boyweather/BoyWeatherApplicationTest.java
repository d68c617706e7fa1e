package com.wellelor.boyweather;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BoyWeatherApplicationTest {

    @Test
    public void firstStartCopiesAreaDbAndSecondStartKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File area = new File(app.getFilesDir(), "area.db");
        InputStream raw = app.getResources().openRawResource(R.raw.area);
        assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(area.toPath()));
        raw.close();

        byte[] changed = "changed by the user".getBytes();
        Files.write(area.toPath(), changed);
        app.onCreate();
        assertArrayEquals(changed, Files.readAllBytes(area.toPath()));
    }
}
