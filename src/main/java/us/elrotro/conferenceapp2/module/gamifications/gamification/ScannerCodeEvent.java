/*
 * Holds a scanned code string and extracts the part after "/gamification/" as the token.
 */
package us.elrotro.conferenceapp2.module.gamifications.gamification;

public class ScannerCodeEvent {
    private String token;

    public ScannerCodeEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        try {
            // For "a/gamification/xyz" this returns "xyz"; without that marker, or with a null
            // token, the exception is swallowed and "" is returned.
            String[] split = token.split("/gamification/");
            String url = split[0];
            return split[1];
        } catch (Exception e) {
        }
        return "";
    }

    public void setToken(String token) {
        this.token = token;
    }
}
