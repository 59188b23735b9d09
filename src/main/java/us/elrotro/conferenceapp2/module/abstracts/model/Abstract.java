/*
 * Holds one abstract as a Realm record keyed by id, with lists of files, authors and coauthors and
 * plain int ids that point at Place and Category records. The display helpers resolve those ids by
 * querying the default Realm on each call, so the referenced records must already be stored there.
 * Fields gives the stored field names used in query strings.
 */
package us.elrotro.conferenceapp2.module.abstracts.model;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Abstract extends RealmObject {

    @PrimaryKey
    private int id;

    private int app_id;

    private String name;

    private String description;

    private int order;

    private int category_id;

    private int component_id;

    private int place_id;

    private RealmList<AbstractFile> files;

    private RealmList<Author> authors_objects;

    private RealmList<Author> coauthors_objects;

    /**
     * Start and stop times in seconds since the epoch; a value of zero or less means no time is
     * shown.
     */
    private long time_start;

    private long time_stop;

    public String getName() {
        return name;
    }

    public String getDescription() { return description; }

    public int getId() { return id; }

    /**
     * Returns an empty string when no Place matches place_id, the bare place name when either time
     * is not positive, and otherwise "start date and time - stop time | place name"; e.g. a
     * matching Place with time_start 3600 and time_stop 0 gives only the name.
     */
    public String getTimeAndPlace() {
        String timeAndPlace = "";

        Place place = Realm.getDefaultInstance()
                .where(Place.class)
                .equalTo("id", place_id)
                .findFirst();

        if (place != null) {
            timeAndPlace = place.getName();

            if (time_start > 0 && time_stop > 0) {
                Date startDate = new Date(TimeUnit.SECONDS.toMillis(time_start));
                Date stopDate = new Date(TimeUnit.SECONDS.toMillis(time_stop));

                SimpleDateFormat sdf_in = new SimpleDateFormat("dd MMM yyyy, HH:mm");
                SimpleDateFormat sdf_out = new SimpleDateFormat("HH:mm");

                timeAndPlace = String.format(Locale.getDefault(), "%s - %s | %s", sdf_in.format(startDate), sdf_out.format(stopDate), place.getName());
            }
        }

        return timeAndPlace;
    }

    /**
     * Expects a Category with category_id to exist in the default Realm.
     */
    public String getCategoryColor() {
        Category category = Realm.getDefaultInstance()
                .where(Category.class)
                .equalTo("id", category_id)
                .findFirst();
        return category.getColor();
    }

    public static Abstract getAbstract(int abstractId) {
        return Realm.getDefaultInstance()
                .where(Abstract.class)
                .equalTo(Abstract.Fields.ID, abstractId)
                .findFirst();
    }

    public List<Author> getAuthors() { return authors_objects; }

    public List<AbstractFile> getFiles() { return files; }

    public long getStart() { return time_start; }

    public List<Author> getCoauthors() { return coauthors_objects; }

    public int getComponentId () {
        return component_id;
    }

    public interface Fields {
        String ID = "id";
        String NAME = "name";
        String ORDER = "order";
        String CATEGORY_ID = "category_id";
        String COMPONENT_ID = "component_id";
    }
}
