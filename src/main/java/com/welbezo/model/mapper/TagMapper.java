/*
 * Turns each stored tag row into a Tag object, keeping result order; an empty result gives an
 * empty list.
 */
package com.welbezo.model.mapper;

import com.welbezo.db.model.RTag;
import com.welbezo.rest.model.content.Tag;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * mapper with others object tag
 */

public class TagMapper {

    public static ArrayList<Tag> transform(RealmResults<RTag> rTags) {

        ArrayList<Tag> tags = new ArrayList<>();
        for (RTag rTag : rTags) {
            Tag tag = new Tag(rTag);
            tags.add(tag);
        }
        return tags;
    }
}
