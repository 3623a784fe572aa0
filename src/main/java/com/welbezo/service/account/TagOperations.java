/*
 * Saves tags through a DAO and broadcasts the full stored tag list within the app when one is
 * asked for. getAllTags sends at once if tags are stored; otherwise it sets requestTags so that
 * the next non-null setTags call broadcasts after saving.
 */
package com.welbezo.service.account;

import android.content.Context;
import android.content.Intent;

import com.welbezo.db.dao.RealmTagDao;
import com.welbezo.db.dao.interfaces.ITagDao;
import com.welbezo.rest.model.content.Tag;
import com.welbezo.service.logging.Log;

import java.util.ArrayList;

public class TagOperations {

    private Context context;
    /**
     * Once set by getAllTags it is never cleared, so every later non-null setTags call broadcasts.
     */
    private boolean requestTags = false;
    private ITagDao tagDao;

    public TagOperations(Context context) {
        this.context = context;
        tagDao = new RealmTagDao(context);
    }


    public void setTags(ArrayList<Tag> tags) {
        if (tags != null) {
            tagDao.createOrUpdateTags(tags);
            // The whole stored list is broadcast, not just the tags passed in.
            ArrayList<Tag> allTags = tagDao.fetchTagList();
            if (requestTags) {
                sendTags(allTags);
            }
        }
    }

    /**
     * Uses the same package-limited ".content" action as the push broadcast, marked with tags_type
     * "tag_type"; exceptions are logged, not rethrown.
     */
    private void sendTags(ArrayList<Tag> tags) {
        try{
        Intent tagsIntent = new Intent(context.getPackageName() + ".content");
        tagsIntent.setPackage(context.getPackageName());
        tagsIntent.putExtra("tags_type", "tag_type");
        tagsIntent.putParcelableArrayListExtra("extra_tags", tags);
        context.sendBroadcast(tagsIntent);
        } catch (Exception e){
      
                        e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }
    }


    public void getAllTags(){
        try {
            ArrayList<Tag> tags = getTagsFromDb();
            if(tags.size() > 0){
                sendTags(tags);
            }else {
                requestTags = true;
            }

        }catch (Exception e){
      
                        e.printStackTrace();
            Log.e("Exception", e.getMessage(), e);
        }
    }

    public ArrayList<Tag> getTagsFromDb(){
       return tagDao.fetchTagList();
    }
}
