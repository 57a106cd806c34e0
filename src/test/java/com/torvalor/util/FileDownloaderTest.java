/*
 * Serves a 5000-byte file from a loopback server and runs FileDownloader on the calling thread. It
 * then checks the listener's events and that the same bytes land under external storage.
 */
package com.torvalor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Environment;

import com.torvalor.util.listener.OnDownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import httpserver.LoopbackHttpServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @Test
    public void downloadsIntoExternalStorage() throws Exception {
        // External storage is reported as mounted so the downloader has somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = new byte[5000];
        for (int i = 0; i < apk.length; i++) {
            // Each byte is its index cut to 8 bits, so a reordered or dropped chunk would change
            // the file.
            apk[i] = (byte) i;
        }
        List<String> events = new ArrayList<>();
        try (LoopbackHttpServer server = new LoopbackHttpServer()) {
            FileDownloader downloader = new FileDownloader(
                    server.put("/britevio.apk", "application/octet-stream", apk), "/Android/data/app", "britevio.apk");
            downloader.setOnDownloadListener(new OnDownloadListener() {
                public void onBegin(int contentLength) { events.add("begin " + contentLength); }
                // Progress calls are left out of the event list, so the expected list holds only
                // begin and end.
                public void onDownload(int downloadedBytes) { }
                public void onEnd(FileDownloader d) { assertSame(downloader, d); events.add("end"); }
                public void onError(int code, String message) { events.add("error " + code); }
            });
            downloader.run();
        }
        // begin must carry the full 5000 as the content length, and no error event may appear.
        assertEquals(List.of("begin 5000", "end"), events);
        // The directory argument starts with a slash, yet the file is expected under the external
        // storage root.
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/app/britevio.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }
}
