/*
 * Names each cached video file after the text following the URL's last slash.
 */
package com.lanterix.qst.qianping.banner;

import com.danikula.videocache.file.FileNameGenerator;

public class MyFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        // A URL with no slash gives the whole string, and one ending in a slash gives an empty
        // name.
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }
}
