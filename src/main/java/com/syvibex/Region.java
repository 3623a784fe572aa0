/*
 * Describes a scan filter over beacons, either by iBeacon fields (proximity UUID, major, minor) or
 * by Eddystone fields (namespace id, instance id), with null fields acting as wildcards.
 * matchesBeacon applies the filter to one Beacon. equals and hashCode rest on uniqueId alone, so
 * two regions with the same uniqueId but different filters compare equal. Regions cross process
 * boundaries through writeToParcel and the Parcel constructor, which read the six fields in the
 * same order.
 */
package com.syvibex;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.syvibex.utils.IBeaconUtils;

/**
 * Instances of an <code>Region</code> define a set of beacons to
 * search for during a scan: IBeacons by proximity uuid, major and minor,
 * or Eddystone beacons by namespace id and instance id.
 * Fields left null match any value.
 */

public class Region implements Parcelable {
	
	protected Integer major;
	protected Integer minor;
	protected String proximityUuid;
	protected String uniqueId;
	private String namespaceId;
	private String instanceId;


	public Integer getMajor() {
		return major;
	}

	public Integer getMinor() {
		return minor;
	}

	public String getProximityUuid() {
		return proximityUuid;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	/**
	 * Called internally to determine if the region definition matches a particular beacon
	 * @param beacon
	 */
	public boolean matchesBeacon(Beacon beacon) {
		// An IBeacon can match only while namespaceId is null; then each non-null filter field
		// must equal the beacon's, with major and minor unboxed and compared numerically. For
		// example, a region with major 5 rejects a beacon with major 6 even if the UUID matches.
		boolean partialMatch = false;
		
		if(beacon instanceof IBeacon){
			IBeacon iBeacon = (IBeacon) beacon;
			if(namespaceId == null){
				partialMatch = true;
				if (proximityUuid != null && !iBeacon.getProximityUuid().equals(proximityUuid)) {
					partialMatch = false;
				}
				if (major != null && iBeacon.getMajor() != major) {
					partialMatch = false;
				}
				if (minor != null && iBeacon.getMinor() != minor) {
					partialMatch = false;
				}
			}
		}
		else {
			if(beacon instanceof Eddystone){
				partialMatch = false;
				Eddystone ed = (Eddystone) beacon;

				Log.d("ScanReg1","Namespace current is "+ ed.getNamespaceId());
				// For an Eddystone, a region with a proximityUuid rejects it; otherwise a frame
				// that isn't UUID_FRAME always matches, and a UUID frame must match namespaceId
				// and instanceId, each compared case-insensitively and skipped when null.
				if(proximityUuid != null) {
					partialMatch = false;
				}
				else if(ed.getFrameType() != Eddystone.UUID_FRAME){
						partialMatch = true;
				}
				else{
					Log.d("ScanReg1","Eddystone namespaceId is "+ namespaceId + " instanceId is " + instanceId);
					// Example: with namespaceId "AB" and instanceId null, a UUID frame with
					// namespace "ab" passes, since the lowercase forms are equal and the null
					// instanceId adds no check.
					if(!(namespaceId != null && !ed.getNamespaceId().toLowerCase().equals(namespaceId.toLowerCase())) && !(instanceId != null && !ed.getInstanceId().toLowerCase().equals(instanceId.toLowerCase()))){
						partialMatch = true;
						Log.d("ScanReg1","namespaces matched");
					}
				}
			}
			else {
				// Beacons of any other type always match
				Log.d("ScanReg1","namespaces matched");
				partialMatch = true;
			}
		}


		return partialMatch;
	}
	
	/**
	 * The UUID is normalized through IBeaconUtils before storing; the uniqueId null check runs
	 * after the fields are set but still aborts construction.
	 */
	public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
		this.major = major;
		this.minor = minor;
		this.proximityUuid = IBeaconUtils.normalizeProximityUuid(proximityUuid);
		this.uniqueId = uniqueId;
		if (uniqueId == null) {
			throw new NullPointerException("uniqueId may not be null");
		}
	}

	/**
	 * Leaves proximityUuid, major and minor null, so no Eddystone is rejected on UUID grounds, and
	 * when namespaceId is non-null every IBeacon is rejected.
	 */
	public Region(String uniqueId, String namespaceId, String instanceId) {
		this.uniqueId = uniqueId;
		this.namespaceId = namespaceId;
		this.instanceId = instanceId;

	}
	protected Region(Region otherRegion) {
		this.major = otherRegion.major;
		this.minor = otherRegion.minor;
		this.proximityUuid = otherRegion.proximityUuid;
		this.uniqueId = otherRegion.uniqueId;
		this.namespaceId = otherRegion.namespaceId;
		this.instanceId = otherRegion.instanceId;
	}
	
	protected Region() {		
	}
		
	public int hashCode() {
		return this.uniqueId.hashCode();
	}

	public boolean equals(Object o) {
		if (o instanceof Region) {
			return ((Region)o).uniqueId.equals(uniqueId);
		}
		return false;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// Null major or minor is written as -1 and the Parcel constructor turns -1 back into null,
		// so a genuine value of -1 comes back as null.
		out.writeInt(major == null ? -1 : major);
		out.writeInt(minor == null ? -1 : minor);
		out.writeString(proximityUuid);
		out.writeString(uniqueId);
		out.writeString(namespaceId);
		out.writeString(instanceId);
	}

	private Region(Parcel in) {
		this.major = in.readInt();	
		if (this.major == -1) { 
			this.major = null;
		}
		this.minor = in.readInt();
		if (this.minor == -1) {
			this.minor = null;
		}
		this.proximityUuid = in.readString();
		this.uniqueId = in.readString();
		this.namespaceId = in.readString();
		this.instanceId = in.readString();
	}
	
	public static final Parcelable.Creator<Region> CREATOR =
	    new Parcelable.Creator<Region>() {

			@Override
			public Region createFromParcel(Parcel in) {
				return new Region(in);
			}

			@Override
			public Region[] newArray(int size) {
				return new Region[size];
			}

	};

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Region{");
		sb.append("major=").append(major);
		sb.append(", minor=").append(minor);
		sb.append(", proximityUuid='").append(proximityUuid).append('\'');
		sb.append(", uniqueId='").append(uniqueId).append('\'');
		sb.append(", namespaceId = ").append(namespaceId);
		sb.append(", instanceId = ").append(instanceId);
		sb.append('}');
		return sb.toString();
	}
	
/**
 * Always returns a copy made by the copy constructor, whichever branch runs.
 */
public Object clone() {
		try{
			super.clone();
		} catch(CloneNotSupportedException e) {
			Region clone = new Region(this);
			return clone;
		}catch(Throwable e) {
			Region clone = new Region(this);
			return clone;
		}
		Region clone = new Region(this);
		return clone;
	}

	public String getNamespaceId() {
		return namespaceId;
	}

	public String getInstanceId() {
		return instanceId;
	}

}
