package com.welbezo.rest.model.response;

import com.welbezo.rest.model.content.Tag;

import java.util.ArrayList;

/**
 * This class purses the tags REST Call response.
 *
 */
public class TagsResponse {

    // Get the list of all the tags
    @SuppressWarnings("CanBeFinal")
    public ArrayList<Tag> tags;

}
