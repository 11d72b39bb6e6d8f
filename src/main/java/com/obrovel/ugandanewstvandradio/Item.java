package com.obrovel.ugandanewstvandradio;

/**
 * One channel or station of a section grid: its name, image name and stream address.
 */
public class Item {

    private String name, img, url;

    public Item(String name, String img, String url) {
        this.name = name;
        this.img = img;
        this.url = url;
    }

    public String getTitle() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
