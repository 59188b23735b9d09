/*
 * Lists the three positions in which a banner can be shown.
 */
package us.elrotro.conferenceapp2.module.banners;

/**
 * Where a banner shows: above a screen's content, below it, or as a popup at the app's start.
 */
public enum BannerType {
    TOP,
    DOWN,
    POPUP
}
