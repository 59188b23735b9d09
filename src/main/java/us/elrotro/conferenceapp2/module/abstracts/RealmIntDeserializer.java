/*
 * Turns a JSON array of numbers into a RealmList of RealmInt wrappers, one wrapper per element, in
 * the same order.
 */
package us.elrotro.conferenceapp2.module.abstracts;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.realm.RealmList;

import java.lang.reflect.Type;

import us.elrotro.conferenceapp2.module.abstracts.model.RealmInt;

/**
 * Deserializer for Realm Integer List.
 */
public class RealmIntDeserializer implements JsonDeserializer<RealmList<RealmInt>> {

    @Override
    public RealmList<RealmInt> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        RealmList<RealmInt> results = new RealmList<>();

        JsonArray array = json.getAsJsonArray();
        // An empty array gives an empty list; JSON that is not an array, or an element that is not
        // numeric, makes Gson throw.
        for(JsonElement element : array) {
            results.add(new RealmInt(element.getAsInt()));
        }

        return results;
    }
}
