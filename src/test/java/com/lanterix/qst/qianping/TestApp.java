package com.lanterix.qst.qianping;

import java.io.IOException;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The host's part under Robolectric, around the manifest's own Application: a phone sets
 * nativeLibraryDir (Fresco's SoLoader reads it), and the app's API server is the stand-in on this
 * machine, started afresh for each test and named by the qianping.api setting.
 */
public class TestApp extends MApplication {
    @Override
    public void onCreate() {
        try {
            System.setProperty("qianping.api", StubServer.start(0));
            getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
