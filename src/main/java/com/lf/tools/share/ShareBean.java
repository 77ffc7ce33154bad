package com.lf.tools.share;

/**
 * What is shared: title, content text, link and picture.
 */
public class ShareBean {
    /**
     * Title goes out as the share subject; ShareGridView joins content and url into the share
     * text.
     */
    private String title;
    private String content;
    private String url;
    /**
     * When this picture has a local file, the share becomes an image share with that file as the
     * stream.
     */
    private ShareImage image;

    public ShareBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ShareImage getImage() {
        return image;
    }

    public void setImage(ShareImage image) {
        this.image = image;
    }
}
