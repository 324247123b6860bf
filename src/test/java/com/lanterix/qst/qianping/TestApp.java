package com.lanterix.qst.qianping;

import java.io.IOException;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The host's part under Robolectric, around the manifest's own Application: a phone sets
 * nativeLibraryDir (Fresco's SoLoader reads it), and the app's API server is the stand-in on this
 * machine, started afresh for each test and named by the qianping.api setting; its upload calls
 * stand in for the upload cloud (qianping.upload).
 */
public class TestApp extends MApplication {
    @Override
    public void onCreate() {
        try {
            String root = StubServer.start(0);
            System.setProperty("qianping.api", root);
            System.setProperty("qianping.upload", java.net.URI.create(root).getAuthority() + stubserver.UploadApi.CONTEXT);
            getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
