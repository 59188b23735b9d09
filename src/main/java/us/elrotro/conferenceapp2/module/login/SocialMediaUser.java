/*
 * Holds one social profile. Only email and connectionsCounter can change after the twelve-argument
 * constructor runs. LinkedInLoginHelper builds one with empty profile strings and fills in only
 * type 3, the session's access token and the GDPR flag, leaving the server to read the profile
 * with the token.
 */
package us.elrotro.conferenceapp2.module.login;

/**
 * A user's profile as a social network gave it. Type: 1 Facebook, 2 Twitter, 3 LinkedIn,
 * 4 Google+.
 */
public class SocialMediaUser {
    private String profileId;
    private String profileUrl;
    private String name;
    private String photoUrl;
    private String photoThumbUrl;
    private String email;
    private String company;
    private String position;
    /**
     * One of the codes 1 to 4 from the class comment; the constructor accepts any int.
     */
    private int type;
    private int connectionsCounter;
    /**
     * The social session's access token. For LinkedIn it is the only identifying value the helper
     * fills in.
     */
    private String token;
    /**
     * Whether the user had already agreed to the terms when this object was built.
     * LinkedInLoginHelper takes it from its isGDPR flag.
     */
    private boolean gdpr;

    public SocialMediaUser(String profileId, String profileUrl, String name, String photoUrl, String photoThumbUrl,
                           String email, String company, String position, int type, int connectionsCounter,
                           String token, boolean gdpr) {
        this.profileId = profileId;
        this.profileUrl = profileUrl;
        this.name = name;
        this.photoUrl = photoUrl;
        this.photoThumbUrl = photoThumbUrl;
        this.email = email;
        this.company = company;
        this.position = position;
        this.type = type;
        this.connectionsCounter = connectionsCounter;
        this.token = token;
        this.gdpr = gdpr;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public String getEmail() {
        return email;
    }

    /**
     * One of only two setters; every other field keeps its constructor value.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public int getConnectionsCounter() {
        return connectionsCounter;
    }

    /**
     * Lets the connection count be updated after construction; the helper creates the object with
     * 0.
     */
    public void setConnectionsCounter(int connectionsCounter) {
        this.connectionsCounter = connectionsCounter;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the consent flag fixed in the constructor.
     */
    public boolean getGDPR() {
        return gdpr;
    }
}
