// Stand-in for videocache's HttpProxyCacheServer (not served here): answers a cached file's URI when the file is in the cache folder, else the url itself.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;

public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;

    private HttpProxyCacheServer(Builder builder) {
        cacheRoot = builder.cacheRoot;
        fileNameGenerator = builder.fileNameGenerator;
    }

    public String getProxyUrl(String url) {
        if (fileNameGenerator != null) {
            File cached = new File(cacheRoot, fileNameGenerator.generate(url));
            if (cached.isFile()) {
                return Uri.fromFile(cached).toString();
            }
        }
        // Unlike the library, which returns a local proxy address that caches while playing,
        // nothing is cached here, and no default file-name generator is set.
        return url;
    }

    public static class Builder {
        private final File cacheRoot;
        private FileNameGenerator fileNameGenerator;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
