/*
 * Holds one entry as fastjson reads it from the entries reply, with the setters fixing which JSON
 * keys fill it. image is the picture URL, whose "_WxH" suffix EntryModule uses for sizing. uri is
 * the target EntryManager.goTo opens.
 */
package com.lf.entry;

/**
 * An entry (banner, icon or button) and the target it opens.
 */
public class Entry {
    private String id;
    private String entry_id;
    private String title;
    private String image;
    private String uri;

    public Entry() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntry_id() {
        return entry_id;
    }

    public void setEntry_id(String entry_id) {
        this.entry_id = entry_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
