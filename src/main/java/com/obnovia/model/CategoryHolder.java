/*
 * Immutable value for one category as the backend lists it; all four fields are strings taken as
 * they come. Webservice.fillCategories keeps a category as urgent only when its urgent field
 * equals "1", and the Submit form's placeholder uses "0" for both flags.
 */
package com.obnovia.model;

/**
 * A category: freepaid is "1" for a paid one, urgent is "1" for an urgent one.
 */
public class CategoryHolder {

    private final String cat_id, category, freepaid, urgent;

    public CategoryHolder(String cat_id, String category, String freepaid, String urgent) {
        this.cat_id = cat_id;
        this.category = category;
        this.freepaid = freepaid;
        this.urgent = urgent;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getCategory() {
        return category;
    }

    public String getFreepaid() {
        return freepaid;
    }

    public String getUrgent() {
        return urgent;
    }
}
