// Stand-in for Umeng share's media base (not served here): title, description and thumbnail that a shared item carries.
package com.umeng.socialize.media;

public abstract class UMMedia {
    String title;
    String description;
    UMImage thumb;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
