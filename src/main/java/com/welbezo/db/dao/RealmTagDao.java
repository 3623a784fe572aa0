/*
 * Stores content Tag records in Realm as RTag rows and tracks which tags are chosen as filters
 * through each row's isFilter flag. Tag sync writes do a state-driven upsert or delete. Filter
 * changes go through updateTagFilterValue. updateTagFilterList calls it once for every stored tag
 * to clear the flag, then once for each listed tag to set it. Reads return Tag lists holding
 * either every tag or only the flagged ones.
 */
package com.welbezo.db.dao;

import android.content.Context;

import com.welbezo.db.dao.interfaces.ITagDao;
import com.welbezo.db.model.RTag;
import com.welbezo.model.mapper.TagMapper;
import com.welbezo.rest.model.content.Tag;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class RealmTagDao extends GenericDao implements ITagDao {

    private Realm realm;

    public RealmTagDao(Context context) {
        super(context);
    }

    @Override
    public void updateTagFilterList(ArrayList<Tag> filterTagList) {
        // This instance stays open for the whole method so that allTagList remains readable while
        // each updateTagFilterValue call opens and closes an instance of its own.
        this.realm = Realm.getInstance(realmConfiguration);
        RealmResults<RTag> allTagList = realm.where(RTag.class).findAll();
        // Example: tags 1, 2 and 3 exist and the list holds tag 2. The first loop sets all three
        // to false, then the second sets tag 2 to true. Each call is a separate transaction, so
        // the update as a whole is not atomic.
        for(RTag tag : allTagList){
            updateTagFilterValue(tag.getId(),false);
        }
        for(Tag filtertag: filterTagList){
            updateTagFilterValue(filtertag.id,true);
        }

        if(realm != null){
            realm.close();
        }
    }

    @Override
    public void updateTagFilterValue(int tagId, boolean isFilter) {
        realm = Realm.getInstance(realmConfiguration);

        try {
            realm.beginTransaction();
            // A tagId with no matching row leaves the size at zero and commits an empty
            // transaction.
            RealmResults<RTag> rTagResult=realm.where(RTag.class).equalTo("id",tagId).findAll();
            if(rTagResult.size()>0){
                RTag rTag=rTagResult.first();
                rTag.setIsFilter(isFilter);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            com.welbezo.service.logging.Log.e("Exception",e.getMessage(),e);
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null)
                realm.close();
        }
    }


    @Override
    public ArrayList<Tag> fetchFilterTags() {
        realm = Realm.getInstance(realmConfiguration);
        RealmResults<RTag> rFilterTags = realm.where(RTag.class)
                .equalTo("isFilter",true).findAll();
        ArrayList<Tag> filterTags = TagMapper.transform(rFilterTags);

        if (realm != null) {
            realm.close();
        }

        return filterTags;
    }

    @Override
    public ArrayList<Tag> fetchTagList() {
        realm = Realm.getInstance(realmConfiguration);
        RealmResults<RTag> allRealmTags = realm.where(RTag.class).findAll();
        ArrayList<Tag> allTags = TagMapper.transform(allRealmTags);

        if (realm != null) {
            realm.close();
        }

        return allTags;
    }

    @Override
    public void createOrUpdateTag(Tag tag) {
        this.realm = null;
        try {
            realm = Realm.getInstance(realmConfiguration);
            realm.beginTransaction();

            // Uses the same state rule as the other sync writes: created or updated upserts,
            // deleted removes by id, and anything else commits nothing.
            if(tag.state.equals("created") || tag.state.equals("updated")){
                RTag rTag = new RTag(tag);
                realm.copyToRealmOrUpdate(rTag);
            } else if(tag.state.equals("deleted")) {
                RTag tagToDelete  = realm.where(RTag.class)
                        .equalTo("id", tag.id).findFirst();
                if (tagToDelete != null) {
                    tagToDelete.deleteFromRealm();
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            com.welbezo.service.logging.Log.e("Exception",e.getMessage(),e);
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (realm != null)
                realm.close();
        }
    }

    @Override
    public void createOrUpdateTags(ArrayList<Tag> tags) {
        for(Tag tag : tags){
            createOrUpdateTag(tag);
        }
    }
}
