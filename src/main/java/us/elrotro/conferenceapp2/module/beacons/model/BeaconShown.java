/*
 * Records a beacon by id and uuid; equals and hashCode make it usable as a key in hash-based
 * collections.
 */
package us.elrotro.conferenceapp2.module.beacons.model;

/**
 * A beacon whose action has already run; two are equal when their id and uuid are.
 */
public class BeaconShown {
    private Integer id;
    private String uuid;

    /**
     * Leaves both fields null until the setters fill them.
     */
    public BeaconShown() {
    }

    public BeaconShown(Integer id, String uuid) {
        this.id = id;
        this.uuid = uuid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BeaconShown)) {
            return false;
        }
        BeaconShown other = (BeaconShown) o;
        // Two nulls count as equal, so two records made with the empty constructor are equal.
        return (id == null ? other.id == null : id.equals(other.id))
                && (uuid == null ? other.uuid == null : uuid.equals(other.uuid));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal records hash alike. For example, id 3 with
        // a null uuid gives 31 * 3 + 0 = 93.
        return 31 * (id == null ? 0 : id.hashCode()) + (uuid == null ? 0 : uuid.hashCode());
    }
}
