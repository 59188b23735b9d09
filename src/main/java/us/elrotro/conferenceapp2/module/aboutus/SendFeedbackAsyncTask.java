/*
 * Posts a feedback text and component id as a form-encoded body to the feedback add_about endpoint
 * off the main thread. It adds the user's access token as a header when one is set, and returns
 * the HTTP status code; any exception gives null.
 */
package us.elrotro.conferenceapp2.module.aboutus;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.model.MainUserModel;

public class SendFeedbackAsyncTask extends AsyncTask<String, String, Integer> {

    @Override
    protected Integer doInBackground(String... params) {
        try {
            // The arguments must come in the order address, about text, component id; passing
            // fewer than three throws, is caught, and yields null.
            String address = params[0];
            String about = params[1];
            String componentId = params[2];
            URL myUrl = new URL(Constant.CONFIGURATION_FEEDBACK + "api2/apps/add_about/" + address);
            HttpURLConnection connection = (HttpURLConnection) myUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            MainUserModel.getInstance();
            String accessToken = MainUserModel.getAccessToken();

            // The AccessToken header is added only when the token is not the empty string.
            if (!Objects.equals(accessToken, "")) {
                connection.setRequestProperty("AccessToken", accessToken);
            }

            OutputStream out = new BufferedOutputStream(connection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(out, "UTF-8"));
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("about", about);
            builder.appendQueryParameter("component_id", componentId);
            // Yields an encoded body such as about=Great%20talk&component_id=7, which is written
            // to the output stream.
            String query = builder.build().getEncodedQuery();

            writer.write(query);
            writer.flush();
            writer.close();
            out.close();
            connection.connect();

            return connection.getResponseCode();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null tells the caller that the request failed before a status code was read.
        return null;
    }
}
