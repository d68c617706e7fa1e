/*
 * Checks how the area database reaches the app's files directory: Robolectric creates the
 * application before each test, and its startup copies the raw area resource to area.db. The first
 * test shows that an existing file is left alone on a later start. The second shows that a copy
 * broken off partway does not stop the next copy from writing the file whole.
 */
package com.wellelor.boyweather;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.wellelor.boyweather.utils.DButil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BoyWeatherApplicationTest {

    @Test
    public void firstStartCopiesAreaDbAndSecondStartKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File area = new File(app.getFilesDir(), "area.db");
        InputStream raw = app.getResources().openRawResource(R.raw.area);
        // Matching the raw resource byte for byte means the copy already ran at startup.
        assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(area.toPath()));
        raw.close();

        byte[] changed = "changed by the user".getBytes();
        Files.write(area.toPath(), changed);
        // A second start must not overwrite the file, which now exists.
        app.onCreate();
        assertArrayEquals(changed, Files.readAllBytes(area.toPath()));
    }

    @Test
    public void copyFailingMidwayIsDoneAgainByTheNextCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File area = new File(app.getFilesDir(), "area.db");
        area.delete();
        Resources res = app.getResources();
        final Resources failing = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                // 100 bytes, then a read error (as when the copy breaks off)
                return new InputStream() {
                    private int read;

                    @Override
                    public int read() throws IOException {
                        // Counts calls: calls 0 to 99 return a zero byte, so 100 bytes pass, and
                        // the 101st call throws.
                        if (read++ >= 100) {
                            throw new IOException("read error");
                        }
                        return 0;
                    }
                };
            }
        };
        // The test expects this call to return normally, so the read error stays inside copyDB.
        DButil.copyDB(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return failing;
            }
        });
        // With real resources, the next copy must write the whole file over whatever the failed
        // one left.
        DButil.copyDB(app);
        InputStream raw = res.openRawResource(R.raw.area);
        assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(area.toPath()));
        raw.close();
    }
}
