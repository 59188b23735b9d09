/*
 * Gson reads one banners component and its banners from the configuration JSON.
 */
package us.elrotro.conferenceapp2.module.banners;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of the configuration's "_banners" list: the banners component and its banners.
 */
public class BannersComponentWrapper {

    @SerializedName("component")
    private BannersComponentModel component;

    /**
     * Read from the "banners" key; it stays null when the key is absent.
     */
    @SerializedName("banners")
    private List<BannerModel> list;

    public BannersComponentModel getComponent() {
        return component;
    }

    public List<BannerModel> getList() {
        return list;
    }
}
