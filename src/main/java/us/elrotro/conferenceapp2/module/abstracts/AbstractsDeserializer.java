/*
 * Unwraps the abstracts configuration from the first element of the "components_abstract" array
 * and maps that element onto ResponseAbstractsConfiguration.
 */
package us.elrotro.conferenceapp2.module.abstracts;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Abstracts API deserializer.
 */
public class AbstractsDeserializer implements JsonDeserializer<ResponseAbstractsConfiguration> {

    @Override
    public ResponseAbstractsConfiguration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        JsonElement component = json.getAsJsonObject().getAsJsonArray("components_abstract").get(0);
        // A fresh default Gson is used, so this adapter is not re-entered; other custom adapters,
        // such as the RealmInt list deserializer, are not applied either.
        return new Gson().fromJson(component, ResponseAbstractsConfiguration.class);
    }
}
