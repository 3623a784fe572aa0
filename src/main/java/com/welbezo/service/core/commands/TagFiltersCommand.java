/*
 * Takes a list of Tag objects from the Intent and sets it as the content manager's tag filter. Any
 * Exception is logged rather than thrown.
 */
package com.welbezo.service.core.commands;

import android.content.Intent;

import com.welbezo.rest.model.content.Tag;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.logging.Log;

import java.util.ArrayList;

/**
 * Class defines BLE command for tag filters.
 */
public class TagFiltersCommand implements Command {

    private ServiceDependencyInit serviceDependencyInit;

    public TagFiltersCommand(ServiceDependencyInit serviceDependencyInit) {
        this.serviceDependencyInit = serviceDependencyInit;
    }

    @Override
    public void execute(Intent intent) {
        try {
            Log.i("SDKFlow", "Command tags filter", serviceDependencyInit.getContext());
            // Reading a parcelable list requires Tag to implement Parcelable. An absent extra
            // gives null, which is passed to setTagsFilter unchanged.
            ArrayList<Tag> tags = intent.getParcelableArrayListExtra("tags_list");
            serviceDependencyInit.getContentManager().setTagsFilter(tags);
        } catch (Exception ex) {
            Log.e("SDKFlow", "Command tags filter: " + ex.getMessage(), ex);
        }
    }
}
