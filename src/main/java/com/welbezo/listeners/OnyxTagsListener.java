/*
 * Callback that hands its receiver the list of tags once they arrive.
 */
package com.welbezo.listeners;

import com.welbezo.rest.model.content.Tag;

import java.util.List;

public interface OnyxTagsListener {
    public void onTagsReceived(List<Tag> tag);
}
