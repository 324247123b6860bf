// Stand-in for Umeng share's UMWeb (not served here): a web page link to share.
package com.umeng.socialize.media;

public class UMWeb extends UMMedia {
    final String url;

    public UMWeb(String url) {
        this.url = url;
    }
}
