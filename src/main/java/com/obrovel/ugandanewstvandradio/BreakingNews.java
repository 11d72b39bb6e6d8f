package com.obrovel.ugandanewstvandradio;

/**
 * One breaking news entry as the backend sends it.
 */
public class BreakingNews {

    String id, title, description, link, img, day;

    public BreakingNews(String id, String title, String description, String link, String img, String day) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.link = link;
        this.img = img;
        this.day = day;
    }
}
