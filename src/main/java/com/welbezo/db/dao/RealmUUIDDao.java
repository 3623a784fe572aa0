package com.welbezo.db.dao;

import android.content.Context;

import com.welbezo.db.dao.interfaces.IUUIDDao;
import com.welbezo.db.model.REddystoneNamespace;
import com.welbezo.db.model.RIBeaconUUID;
import com.welbezo.model.mapper.UUIDMapper;
import com.welbezo.rest.model.account.EddystoneNamespace;
import com.welbezo.rest.model.account.IBeaconUUID;
import com.welbezo.service.logging.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Stores iBeacon UUIDs and Eddystone namespaces. Every call opens its own Realm from
 * realmConfiguration and closes it before a normal return.
 */
public class RealmUUIDDao extends GenericDao implements IUUIDDao {

	/**
	 * Instance of {@link Realm}
	 */
	private Realm realm;

	/**
	 * Constructor
	 * @param context - context of the application
	 */
	public RealmUUIDDao(Context context) {
		super(context);
	}

	/**
	 * Method to update or create iBeacon uuid
	 * @param iBeaconUUID - iBeacon uuid
	 */
	@Override
	public void updateOrCreateIBeaconUUID(IBeaconUUID iBeaconUUID) {
		// Cleared first so that, if getInstance fails, finally does not close a Realm left in the
		// field by an earlier call.
		realm = null;
		try {
			realm = Realm.getInstance(realmConfiguration);
			realm.beginTransaction();

			// "created" and "updated" upsert by primary key, and "deleted" removes by id if
			// present. Any other state commits an empty transaction.
			if (iBeaconUUID.state.equals("created")
					|| iBeaconUUID.state.equals("updated")) {
				realm.copyToRealmOrUpdate(new RIBeaconUUID(iBeaconUUID));
			} else if (iBeaconUUID.state.equals("deleted")) {
				// fetch uuid from db
				RIBeaconUUID beaconToDelete = realm.where(RIBeaconUUID.class)
						.equalTo("id", iBeaconUUID.id).findFirst();

				if (beaconToDelete != null) {
					// delete uuid
					beaconToDelete.deleteFromRealm();
				}
			}

			realm.commitTransaction();
		} catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
			if (realm != null && realm.isInTransaction()) {
				realm.cancelTransaction();
			}
		} finally {
			if (realm != null) {
				realm.close();
			}
		}
	}

	/**
	 * Method to update or create a list of iBeacon uuid
	 * @param iBeaconUUIDs - list of iBeacon uuid
	 */
	@Override
	public void updateOrCreateIBeaconUUIDList(
			ArrayList<IBeaconUUID> iBeaconUUIDs) {
		// One transaction per UUID, so a failing entry is logged and later entries are still
		// written.
		for (IBeaconUUID iBeaconUUID : iBeaconUUIDs) {
			updateOrCreateIBeaconUUID(iBeaconUUID);
		}
	}

	/**
	 * Method to update or create eddystone namespace
	 * @param eddystoneNamespace - eddystone namespace
	 */
	@Override
	public void updateOrCreateEddystoneNamespace(EddystoneNamespace eddystoneNamespace) {
		realm = null;
		try {
			realm = Realm.getInstance(realmConfiguration);
			realm.beginTransaction();

			// Same state rules as the iBeacon UUID write, applied to namespaces.
			if (eddystoneNamespace.state.equals("created")
					|| eddystoneNamespace.state.equals("updated")) {
				realm.copyToRealmOrUpdate(new REddystoneNamespace(eddystoneNamespace));
			} else if (eddystoneNamespace.state.equals("deleted")) {
				// fetch namespace from db
				REddystoneNamespace eddystoneNamespaceToDelete = realm.where(REddystoneNamespace.class)
						.equalTo("id", eddystoneNamespace.id).findFirst();

				if (eddystoneNamespaceToDelete != null) {
					// delete namespace
					eddystoneNamespaceToDelete.deleteFromRealm();
				}
			}

			realm.commitTransaction();
		} catch (Exception e) {
			Log.e("Exception", e.getMessage(), e);
			if (realm != null && realm.isInTransaction()) {
				realm.cancelTransaction();
			}
		} finally {
			if (realm != null) {
				realm.close();
			}
		}
	}

	/**
	 * Method to update or create a list of eddystone namespaces
	 * @param eddystoneNamespaces - list of eddystone namespaces
	 */
	@Override
	public void updateOrCreateEddystoneNamespaces(ArrayList<EddystoneNamespace> eddystoneNamespaces) {
		// One transaction per namespace. A failure affects only that namespace.
		for (EddystoneNamespace eddystoneNamespace : eddystoneNamespaces) {
			updateOrCreateEddystoneNamespace(eddystoneNamespace);
		}
	}

	/**
	 * Method to fetch list of iBeacon uuid
	 * @return {@link ArrayList<IBeaconUUID>}
	 */
	@Override
	public ArrayList<IBeaconUUID> fetchUUIDs() {
		realm = Realm.getInstance(realmConfiguration);
		RealmResults<RIBeaconUUID> allRealmUuids = realm.where(RIBeaconUUID.class).findAll();
		// Mapped into plain objects before close, since RealmResults cannot be read once the Realm
		// is closed.
		ArrayList<IBeaconUUID> uuids = UUIDMapper.transform(allRealmUuids);
		if (realm != null) {
			realm.close();
		}
		return uuids;
	}

	/**
	 * Method to fetch list of eddystone namespaces
	 * @return {@link ArrayList<EddystoneNamespace>}
	 */
	@Override
	public ArrayList<EddystoneNamespace> fetchEddystoneNamespaces() {
		realm = Realm.getInstance(realmConfiguration);
		RealmResults<REddystoneNamespace> rEddystoneNamespaces = realm.where(REddystoneNamespace.class).findAll();
		ArrayList<EddystoneNamespace> eddystoneNamespaces = UUIDMapper.transformNamespaces(rEddystoneNamespaces);
		if (realm != null) {
			realm.close();
		}
		return eddystoneNamespaces;
	}
}
