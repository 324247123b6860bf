// Stand-in for Umeng share's UMVideo (not served here): a video link to share.
package com.umeng.socialize.media;

public class UMVideo extends UMMedia {
    final String url;

    public UMVideo(String url) {
        this.url = url;
    }
}
