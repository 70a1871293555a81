package com.media.opener.adapter;

/**
 * One category of the channel list: its number, name, description and logo as the server sends
 * them. The number "0" stands for all categories.
 */
public class CategoryItem {
    private final String categoryNo;
    private final String categoryName;
    private final String description;
    private final String categoryLogo;

    public CategoryItem(String categoryNo, String categoryName, String description, String categoryLogo) {
        this.categoryNo = categoryNo;
        this.categoryName = categoryName;
        this.description = description;
        this.categoryLogo = categoryLogo;
    }

    public String getCategoryNo() {
        return categoryNo;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getDescription() {
        return description;
    }

    public String getCategoryLogo() {
        return categoryLogo;
    }
}
