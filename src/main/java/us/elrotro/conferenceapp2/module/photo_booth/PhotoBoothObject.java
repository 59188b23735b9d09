/*
 * Holds two values set once by the constructor; with no setters, getId and getPhotoUrl always
 * return what the object was built with.
 */
package us.elrotro.conferenceapp2.module.photo_booth;

/**
 * The reply to a photo booth upload: the id of the uploaded file and its url, which
 * SendUserPhotoDataAsyncTask attaches to the new photo.
 */
public class PhotoBoothObject {

    private int id;
    private String photoUrl;

    public PhotoBoothObject(int id, String photoUrl) {
        this.id = id;
        this.photoUrl = photoUrl;
    }

    public int getId() {
        return id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
