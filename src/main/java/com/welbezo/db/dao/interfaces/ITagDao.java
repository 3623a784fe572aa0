package com.welbezo.db.dao.interfaces;

import com.welbezo.rest.model.content.Tag;

import java.util.ArrayList;

/**
 * Each tag carries a boolean filter value. fetchFilterTags returns only tags where it is true, and
 * fetchTagList returns all tags. updateTagFilterList sets the filter for several tags at once.
 */
public interface ITagDao {

    /**
     * Method to create or update a tag
     *
     * @param tag - tag to update or create
     */
    void createOrUpdateTag(Tag tag);

    /**
     * Method to create or update a list of tags
     *
     * @param tags - list of tags
     */
    void createOrUpdateTags(ArrayList<Tag> tags);

    /**
     * Method to update filter value of a tag
     *
     * @param id {@link Integer}
     * @param filterValue {@link Boolean}
     */
    void updateTagFilterValue(int id, boolean filterValue);

    /**
     * Method to fetch tags for which filter is true!
     *
     * @return {@link java.util.ArrayList}
     */
    ArrayList<Tag> fetchFilterTags();

    /**
     * Method to update filter value for a list of tags
     *
     * @param tags {@link java.util.ArrayList}
     */
    void updateTagFilterList(ArrayList<Tag> tags);

    /**
     * Method to fetch tag list
     *
     * @return {@link java.util.ArrayList}
     */
    ArrayList<Tag> fetchTagList();
}
