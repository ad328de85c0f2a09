/*
 * One sub-category filled by Gson. SubCategoryAdapter puts its extra in front of imgLink.
 */
package app.lorvetra.timyapp.models;

public class SubCategory {
    private String id;
    private String name;
    private String imgLink;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgLink() {
        return imgLink;
    }
}
