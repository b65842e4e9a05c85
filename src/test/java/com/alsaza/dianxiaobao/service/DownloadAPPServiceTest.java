/*
 * Starts DownloadAPPService once, then waits until it launches the package installer. The test
 * checks that the file written to external storage is byte for byte the server's stub package and
 * that the service set isFirstOpen to true.
 */
package com.alsaza.dianxiaobao.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.alsaza.dianxiaobao.ServerTestBase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DownloadAPPServiceTest extends ServerTestBase {

    @Test
    public void savesTheDownloadedPackageAndOpensTheInstaller() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "DianXiaoBao.apk");
        // startCommand(0, 1) passes flags 0 and start id 1, the way the system starts a service
        // for the first time.
        Robolectric.buildService(DownloadAPPService.class, new Intent()).create().startCommand(0, 1);

        // peek leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/DianXiaoBao.apk").toPath()), Files.readAllBytes(apk.toPath()));
        assertEquals(true, prefs().getBoolean("isFirstOpen", false));
    }
}
