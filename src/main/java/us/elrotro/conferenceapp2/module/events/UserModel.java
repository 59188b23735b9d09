/*
 * Describes a question's author for the question views. The field names match the underscore keys
 * of the questions response under the naming policy GetQuestionsAsyncTask sets, such as
 * photo_thumb_url. The second constructor turns the networking module's user of the same name into
 * this one.
 */
package us.elrotro.conferenceapp2.module.events;

import java.io.Serializable;

/**
 * The author of a question, as the questions server describes it.
 */
public class UserModel implements Serializable {

    private String name;
    private String photoUrl;
    private String photoThumbUrl;
    private String organization;
    private String color;
    private String position;
    private String email;
    private Integer id;

    public UserModel(String name, String photoUrl, String photoThumbUrl, String organization, String color, String position, String email, Integer id) {
        this.name = name;
        this.photoUrl = photoUrl;
        this.photoThumbUrl = photoThumbUrl;
        this.organization = organization;
        this.color = color;
        this.position = position;
        this.email = email;
        this.id = id;
    }

    /**
     * The signed-in user, whose own questions may come back before the server lists their author.
     */
    public UserModel(us.elrotro.conferenceapp2.module.networking.UserModel user) {
        // role becomes position and mail becomes email. Integer.valueOf throws
        // NumberFormatException when the networking id is not a decimal number.
        this(user.getName(), user.getPhotoUrl(), user.getPhotoThumbUrl(), user.getOrganization(), user.getColor(),
                user.getRole(), user.getMail(), Integer.valueOf(user.getId()));
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getOrganization() {
        return organization;
    }

    public String getColor() {
        return color;
    }

    public String getPosition() {
        return position;
    }
}
