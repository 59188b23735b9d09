/*
 * Pairs a category with its partners so both travel as one value; the constructor keeps the
 * caller's list itself, so later changes to that list show through getPartners.
 */
package us.elrotro.conferenceapp2.module.partners;

import java.util.List;

/**
 * A partner category with the partners listed under it.
 */
public class CategoryPartnersObject {

    private PartnersCategoryModel category;
    private List<PartnerModel> partners;

    public CategoryPartnersObject(PartnersCategoryModel category, List<PartnerModel> partners) {
        this.category = category;
        this.partners = partners;
    }

    public PartnersCategoryModel getCategory() {
        return category;
    }

    public List<PartnerModel> getPartners() {
        return partners;
    }
}
