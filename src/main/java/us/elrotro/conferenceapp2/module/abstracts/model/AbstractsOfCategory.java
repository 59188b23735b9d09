/*
 * Pairs one Category with the abstracts grouped under it as a plain holder that is not stored in
 * Realm; both references are kept as passed, so later changes to the list show through
 * getAbstracts.
 */
package us.elrotro.conferenceapp2.module.abstracts.model;

import java.util.List;

public class AbstractsOfCategory {
    private Category mCategory;
    private List<Abstract> mAbstracts;

    public AbstractsOfCategory(Category category, List<Abstract> abstracts){
        this.mCategory = category;
        this.mAbstracts = abstracts;
    }
    public Category getCategory() { return mCategory; }
    public void setCategory(Category category) { this.mCategory = category; }
    public List<Abstract> getAbstracts() { return mAbstracts; }
    public void setAbstarcts(List<Abstract> abstracts) { this.mAbstracts = abstracts; }
}
