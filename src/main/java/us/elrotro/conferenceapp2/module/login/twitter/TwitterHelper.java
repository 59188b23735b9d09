/*
 * Wraps twitter4j for the two halves of the OAuth sign-in: obtaining a request token and
 * exchanging the user's verifier for the account. getRequestToken keeps the latest token and its
 * secret in SharedPrefManager under "requestToken" and "requestTokenSecret".
 * generateAccountWithOauth reads that stored pair back, so a forced getRequestToken call must come
 * before the exchange, with no other forced call in between.
 */
package us.elrotro.conferenceapp2.module.login.twitter;

import android.content.Context;

import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.managers.SharedPrefManager;

public class TwitterHelper {
    private Context context;

    public TwitterHelper(Context context) {
        this.context = context;
    }

    public String getAuthUrl() throws Exception {
        RequestToken requestToken = getRequestToken(true);
        // The authorization address comes from a newly forced token, which also overwrites the
        // stored pair.
        return requestToken.getAuthorizationURL();
    }

    public RequestToken getRequestToken(boolean force) throws TwitterException {
        SharedPrefManager prefManager = SharedPrefManager.getInstance();

        // With force false, the stored pair is reused without a server call. If only
        // "requestToken" was stored, the secret comes back as null.
        if (!force && prefManager.contains("requestToken")) {
            String token = prefManager.getString("requestToken", null);
            String tokenSecret = prefManager.getString("requestTokenSecret", null);
            return new RequestToken(token, tokenSecret);
        }

        twitter4j.conf.ConfigurationBuilder confbuilder = new twitter4j.conf.ConfigurationBuilder();
        // Each call builds its own configuration from the app's consumer key and secret, and
        // nothing is cached between calls.
        confbuilder.setDebugEnabled(true);
        confbuilder.setUseSSL(true);
        confbuilder.setOAuthConsumerKey(Constant.TWITTER_CONSUMER_KEY);
        confbuilder.setOAuthConsumerSecret(Constant.TWITTER_CONSUMER_SECRET);
        twitter4j.conf.Configuration configuration = confbuilder.build();
        RequestToken requestToken = new twitter4j.TwitterFactory(configuration).getInstance().getOAuthRequestToken();

        // Overwrites any earlier pair, so only the most recent token can be exchanged later.
        prefManager.set("requestToken", requestToken.getToken());
        prefManager.set("requestTokenSecret", requestToken.getTokenSecret());
        return requestToken;
    }

    public twitter4j.User generateAccountWithOauth(String oauthCode) throws Exception {
        twitter4j.conf.ConfigurationBuilder confbuilder = new twitter4j.conf.ConfigurationBuilder();
        confbuilder.setDebugEnabled(true);
        confbuilder.setUseSSL(true);
        confbuilder.setOAuthConsumerKey(Constant.TWITTER_CONSUMER_KEY);
        confbuilder.setOAuthConsumerSecret(Constant.TWITTER_CONSUMER_SECRET);
        twitter4j.conf.Configuration configuration = confbuilder.build();
        twitter4j.Twitter twitter = new twitter4j.TwitterFactory(configuration).getInstance();
        // The verifier belongs to the request token the user authorized, which was stored earlier
        twitter4j.auth.AccessToken authToken = twitter.getOAuthAccessToken(getRequestToken(false), oauthCode);
        // The access token supplies only the user id, so a second call loads that user's full
        // profile.
        twitter4j.User user = twitter.showUser(authToken.getUserId());
        return user;
    }
}
