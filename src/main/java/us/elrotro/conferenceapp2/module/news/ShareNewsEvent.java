/*
 * Has no setter, so getNews always returns the very NewsModel object given to the constructor.
 */
package us.elrotro.conferenceapp2.module.news;

/**
 * Asks the news list to share one news item.
 */
public class ShareNewsEvent {

    private NewsModel news;

    public ShareNewsEvent(NewsModel news) {
        this.news = news;
    }

    public NewsModel getNews() {
        return news;
    }
}
