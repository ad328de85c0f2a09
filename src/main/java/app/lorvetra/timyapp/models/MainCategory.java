/*
 * One main category, as Gson fills it from the "get_categories" reply. Its fields match the JSON
 * keys by name and have no setters.
 */
package app.lorvetra.timyapp.models;

import java.util.List;

public class MainCategory {
    private String id;
    private String name;
    private List<SubCategory> subCategoryList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubCategory> getSubCategoryList() {
        return subCategoryList;
    }
}
