/*
 * Parses raw Bluetooth advertisement bytes into Beacon objects, choosing a layout by testing a
 * small window of offsets for marker bytes. fromScanData returns an IBeacon for the fixed iBeacon
 * record or for two other recognised marker sequences, an Eddystone for UID, URL or TLM frames,
 * and null when nothing matches. URL frames are decoded through extractUrlandExtension, which
 * expands single code bytes into domain suffixes via returnExtension. readEddystoneTemp converts
 * the TLM fixed-point temperature.
 */
package com.syvibex;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.syvibex.utils.IBeaconUtils;

import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;

public class BeaconFactory {

    /**
     * Code byte to domain suffix pairs used by returnExtension: values 0 to 6 carry a trailing
     * slash, and 7 to 13 do not.
     */
    private static final int BIZ1_EXT = 5;
    private static final String BIZ1_EXT_TEXT = ".biz/";
    private static final int BIZ2_EXT = 12;
    private static final String BIZ2_EXT_TEXT = ".biz";
    private static final int COM1_EXT = 0;
    private static final String COM1_EXT_TEXT = ".com/";
    private static final int COM2_EXT = 7;
    private static final String COM2_EXT_TEXT = ".com";
    private static final int EDU1_EXT = 2;
    private static final String EDU1_EXT_TEXT = ".edu/";
    private static final int EDU2_EXT = 9;
    private static final String EDU2_EXT_TEXT = ".edu";
    private static final int GOV1_EXT = 6;
    private static final String GOV1_EXT_TEXT = ".gov/";
    private static final int GOV2_EXT = 13;
    private static final String GOV2_EXT_TEXT = ".gov";
    private static final int INFO1_EXT = 4;
    private static final String INFO1_EXT_TEXT = ".info/";
    private static final int INFO2_EXT = 11;
    private static final String INFO2_EXT_TEXT = ".info";
    private static final int NET1_EXT = 3;
    private static final String NET1_EXT_TEXT = ".net/";
    private static final int NET2_EXT = 10;
    private static final String NET2_EXT_TEXT = ".net";
    private static final int ORG1_EXT = 1;
    private static final String ORG1_EXT_TEXT = ".org/";
    private static final int ORG2_EXT = 8;
    private static final String ORG2_EXT_TEXT = ".org";
    /**
     * Scheme byte to URL prefix pairs; returnScheme and the URL branch of fromScanData fall back
     * to the first prefix for any other byte.
     */
    private static final int URL_SCHEME_1 = 0x00;
    private static final String URL_SCHEME_1_TEXT = "http://www.";
    private static final int URL_SCHEME_2 = 0x01;
    private static final String URL_SCHEME_2_TEXT = "https://www.";
    private static final int URL_SCHEME_3 = 0x02;
    private static final String URL_SCHEME_3_TEXT = "http://";
    private static final int URL_SCHEME_4 = 0x03;
    private static final String URL_SCHEME_4_TEXT = "https://";

    /**
     * Lowercase digits, so bytesToHex and the UUID built from it come out lowercase.
     */
    private final static char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * The marker tests read up to index 9, a TLM frame reads up to index 24, and an iBeacon record
     * reads up to startByte + 24; a shorter array makes those reads throw
     * ArrayIndexOutOfBoundsException. device must be non-null for any Eddystone result, since its
     * address is read directly, but the iBeacon path tolerates null.
     */
    public static Beacon fromScanData(byte[] scanData,
                                      int rssi,
                                      BluetoothDevice device) {
        IBeacon iBeacon = null;
        Log.d("BeaconFactory", "Beacon packet is " + IBeaconUtils.bytesToHex(scanData));
        int startByte = 2;
        boolean patternFound = false;
        Log.d("Eck", "Device found is " + bytesToHex(scanData));
        // Tries offsets 2 through 6 in turn, and the first offset that matches a returning branch
        // decides the result. An Eddystone marker with an unknown frame type falls through to the
        // next offset.
        while (startByte <= 6) {
            if (((int) scanData[startByte + 2] & 0xff) == 0x02 && //Identifies an iBeacon
                    ((int) scanData[startByte + 3] & 0xff) == 0x15) { //Identifies correct data length
                patternFound = true;
                break;
            }
            else if (((int) scanData[startByte] & 0xff) == 0x2d && //Identifies an Estimote in proprietary mode that is not broadcasting the UID via iBeacon format
                    ((int) scanData[startByte + 1] & 0xff) == 0x24 &&
                    ((int) scanData[startByte + 2] & 0xff) == 0xbf &&
                    ((int) scanData[startByte + 3] & 0xff) == 0x16) {
                Log.i("Scanner", "This is a proprietary Estimote beacon advertisement that does not meet the iBeacon standard.  Identifiers cannot be read.");
                // Identifiers are not read here, so a placeholder IBeacon is returned with zero
                // major, minor and UUID, txPower -55, and no rssi or device set.
                iBeacon = new IBeacon();
                iBeacon.major = 0;
                iBeacon.minor = 0;
                iBeacon.setProximityUuid("00000000-0000-0000-0000-000000000000");
                iBeacon.setTxPower(-55);
                return iBeacon;
            }
            else if (((int) scanData[startByte] & 0xff) == 0xad &&
                    ((int) scanData[startByte + 1] & 0xff) == 0x77 &&
                    ((int) scanData[startByte + 2] & 0xff) == 0x00 &&
                    ((int) scanData[startByte + 3] & 0xff) == 0xc6) {
                // Returns the same placeholder as the branch above, for a second marker sequence.
                iBeacon = new IBeacon();
                iBeacon.major = 0;
                iBeacon.minor = 0;
                iBeacon.setProximityUuid("00000000-0000-0000-0000-000000000000");
                iBeacon.setTxPower(-55);
                return iBeacon;
            }

            else if(((int) scanData[startByte] & 0xff) == 0xaa
                    && ((int) scanData[startByte + 1] & 0xff) == 0xfe){
                // Eddystone frame fields are read at fixed offsets in the packet
                int frameType = (int) scanData[11] & 0xff;
                // UID frame: a signed power byte at 12, a 10-byte namespace at 13 to 22 and a
                // 6-byte instance at 23 to 28, both rendered as hex. Frame fields use fixed
                // indices whatever startByte is.
                if(frameType == Eddystone.UUID_FRAME) {
                    // Kept signed, e.g. byte 0xC8 becomes -56.
                    int power = scanData[12];
                    byte[] namespaceIdArray = Arrays.copyOfRange(scanData, 13, 23);
                    String namespaceId = IBeaconUtils.bytesToHex(namespaceIdArray);
                    byte[] instanceIdArray = Arrays.copyOfRange(scanData, 23, 29);
                    String instanceId = IBeaconUtils.bytesToHex(instanceIdArray);
                    Log.d("Eck", "Found Eddystone UID with namespace " + namespaceId + " and instanceId " + instanceId + " and power is " + power);
                    Eddystone eddy =  new Eddystone(namespaceId, instanceId, rssi, power, device);
                    Log.d("Eddystone", "toString " + eddy.toString() );
                    eddy.toString();
                    return eddy;

                }
                else if( frameType == Eddystone.URL_FRAME){
                    // URL frame: byte 7 gives the length that bounds the URL body, which starts at
                    // 14 after the scheme byte at 13. The inclusive end index 11 + frameLength -
                    // 4, e.g. 17 for a length of 10, is clamped inside extractUrlandExtension.
                    int frameLength = (int) scanData[7] & 0xff;
                    int power = scanData[12];
                    int schemeByte = (int) scanData[13] & 0xff;
                    String urlScheme = "";
                    if(schemeByte == URL_SCHEME_1){
                        urlScheme = URL_SCHEME_1_TEXT;
                    }
                    else if(schemeByte == URL_SCHEME_2){
                        urlScheme = URL_SCHEME_2_TEXT;
                    }
                    else if(schemeByte == URL_SCHEME_3){
                        urlScheme = URL_SCHEME_3_TEXT;
                    }
                    else if(schemeByte == URL_SCHEME_4){
                        urlScheme = URL_SCHEME_4_TEXT;
                    }
                    else{
                        urlScheme = URL_SCHEME_1_TEXT;
                    }
                    String urlBodyString = extractUrlandExtension(
                        scanData,
                        14,
                        11 + frameLength - 4);
                    urlScheme += urlBodyString;

                    Log.d("Eddystone", "Url body " + urlBodyString);

                    Log.d("Eddystone", "Found Eddystone URL with " + urlScheme + " and power " + power);
                    Eddystone eddy =  new Eddystone(urlScheme, rssi, power, device);
                    eddy.getProximity();
                    Log.d("Eddystone", "toString " + eddy.toString() );
                    return eddy;

                }
                else if(frameType == Eddystone.TLM_FRAME){
                    Log.d("TLM", "Found Eddystone TLM " + device.getAddress());
                    // TLM frame: the version is at 12, then come big-endian fields in ByteBuffer's
                    // default byte order: a 16-bit battery value at 13-14, temperature at 15-16, a
                    // 32-bit PDU count at 17-20 and a 32-bit time since boot at 21-24.
                    int version = ((int) scanData[12] & 0xff);
                    Log.d("TLM", "Version is " + version);
                    byte[]batteryVoltageBytes = new byte[2];
                    batteryVoltageBytes[0] = scanData[13];
                    batteryVoltageBytes[1] = scanData[14];
                    ByteBuffer buf = ByteBuffer.wrap(batteryVoltageBytes);
                    // getShort is signed, so a value with its top bit set comes out negative; the
                    // same holds for the getInt reads below.
                    int batteryVoltageInt = buf.getShort();
                    Log.d("TLM", "Battery voltage " + batteryVoltageInt);
                    // Assembled as high byte times 256 plus low byte, the form readEddystoneTemp
                    // expects.
                    int temp = ((int) scanData[15] & 0xff)*256;
                    temp += ((int) scanData[16] & 0xff);
                    double temperature = readEddystoneTemp(temp);
                    Log.d("TLM", "Temperature is " + readEddystoneTemp(temp));
                    byte[]pduCountByte = new byte[4];
                    pduCountByte[0] = scanData[17];
                    pduCountByte[1] = scanData[18];
                    pduCountByte[2] = scanData[19];
                    pduCountByte[3] = scanData[20];
                    ByteBuffer buf2 = ByteBuffer.wrap(pduCountByte);
                    int pduCountInt = buf2.getInt();
                    Log.d("TLM", "ADV PDU Count " + pduCountInt);

                    byte[]timeSinceBootByte = new byte[4];
                    timeSinceBootByte[0] = scanData[21];
                    timeSinceBootByte[1] = scanData[22];
                    timeSinceBootByte[2] = scanData[23];
                    timeSinceBootByte[3] = scanData[24];
                    ByteBuffer buf3 = ByteBuffer.wrap(timeSinceBootByte);
                    int timeSinceBootInt = buf3.getInt();
                    Log.d("TLM", "Time since boot " + timeSinceBootInt);
                    Eddystone eddystone =  new Eddystone(batteryVoltageInt, temperature, pduCountInt, timeSinceBootInt, rssi, device);

                    return eddystone;
                }

                else {
                    // Nothing is returned for an unknown frame type, so the loop moves to the next
                    // offset.
                    Log.d("Eddystone", "Found an Eddystone beacon with rssi " + rssi);
                }
            }

            startByte++;
        }

        // Reached only when no offset matched the iBeacon marker, because every other recognised
        // format has already returned.
        if (patternFound == false) {
            //This is not an iBeacon advertisement
            return null;
        }

        // iBeacon layout relative to startByte: a 16-byte UUID at +4, major at +20/+21, minor at
        // +22/+23 and txPower at +24. Major and minor are unsigned big-endian, e.g. bytes 0x01
        // 0x02 give 258.
        iBeacon = new IBeacon();
        iBeacon.major = (scanData[startByte + 20] & 0xff) * 0x100 +
                (scanData[startByte + 21] & 0xff);
        iBeacon.minor = (scanData[startByte + 22] & 0xff) * 0x100 +
                (scanData[startByte + 23] & 0xff);
        iBeacon.setTxPower(scanData[startByte + 24]); // this one is signed
        iBeacon.setRssi(rssi);

        byte[] proximityUuidBytes = new byte[16];
        System.arraycopy(scanData, startByte+4, proximityUuidBytes, 0, 16);
        // The 32 hex digits are split 8-4-4-4-12 to form the dashed UUID text.
        String hexString = bytesToHex(proximityUuidBytes);
        StringBuilder sb = new StringBuilder();
        sb.append(hexString.substring(0,8));
        sb.append("-");
        sb.append(hexString.substring(8,12));
        sb.append("-");
        sb.append(hexString.substring(12,16));
        sb.append("-");
        sb.append(hexString.substring(16,20));
        sb.append("-");
        sb.append(hexString.substring(20,32));
        iBeacon.setProximityUuid(sb.toString());

        iBeacon.setBluetoothDevice(device);
        // The address is copied only when a device is given; otherwise it stays null, and equals
        // and hashCode then work on a null address.
        if(device != null) {
            iBeacon.bluetoothAddress = device.getAddress();
        }

        return iBeacon;
    }

    /**
     * Decodes byteArray[i..j] as UTF-8, with j inclusive and clamped to the last index, replacing
     * any byte valued 0 to 13 with the suffix from returnExtension. The indices of those code
     * bytes are collected first; when there are none, the whole range is decoded at once.
     * Otherwise each marker, in order, emits the text between the cursor i and the marker plus its
     * suffix, and i moves past the marker. Bytes of 0x80 and above are negative after the int cast
     * and are never treated as codes.
     */
    public static String extractUrlandExtension(
            byte[] byteArray, int i, int j){

        String urlBodyString = "";
        j = Math.min(j, byteArray.length - 1);
        // A single-byte range (j == i) or an inverted range yields an empty string.
        if(j > i) {


            ArrayList<AbstractMap.SimpleEntry<Integer, String>> intArray = new ArrayList<AbstractMap.SimpleEntry<Integer, String>>();
            for(int k = i; k <= j; k++) {
                if((int) byteArray[k] == 0
                        || (int) byteArray[k] == 1
                        || (int) byteArray[k] == 2
                        || (int) byteArray[k] == 3
                        || (int) byteArray[k] == 4
                        || (int) byteArray[k] == 5
                        || (int) byteArray[k] == 6
                        || (int) byteArray[k] == 7
                        || (int) byteArray[k] == 8
                        || (int) byteArray[k] == 9
                        || (int) byteArray[k] == 10
                        || (int) byteArray[k] == 11
                        || (int) byteArray[k] == 12
                        || (int) byteArray[k] == 13 ) {
                    intArray.add(new AbstractMap.SimpleEntry(k, returnExtension((int) byteArray[k])));
                }
            }

            String newClause = "";
            if(intArray.size() == 0){
                try {
                    newClause =  new String(Arrays.copyOfRange(byteArray, i, j+1), "UTF-8");

                }
                catch(Exception exception){
                    newClause = "badencoding";
                }
                urlBodyString += newClause;
            }
            else{

                for(int l = 0; l < intArray.size(); l++){
                    if(j >= i){
                        if(i == intArray.get(l).getKey()){
                            newClause = intArray.get(l).getValue();
                            if(l == intArray.size()-1){
                                try {
                                    urlBodyString +=  new StringBuilder(newClause).append(new String(Arrays.copyOfRange(byteArray, intArray.get(l).getKey() + 1, j + 1), "UTF-8")).toString();
                                }
                                catch(Exception exception){
                                    urlBodyString = "badencoding";
                                }
                            }
                            else{
                                urlBodyString +=  new StringBuilder(newClause).toString();
                            }
                            i++;

                        }
                        else{
                            byte[] firstHalf = Arrays.copyOfRange(byteArray, i, intArray.get(l).getKey());
                            try {
                                newClause =  new String(firstHalf, "UTF-8");
                            }
                            catch(Exception exception){
                                // A failed decode here overwrites the body built so far with
                                // badencoding, and later markers keep appending to it.
                                urlBodyString = "badencoding";
                            }
                            if(l == intArray.size()-1){
                                try {
                                    urlBodyString +=  new StringBuilder(newClause).append(String.valueOf(intArray.get(l).getValue())).append(new String(Arrays.copyOfRange(byteArray, intArray.get(l).getKey(), j + 1), "UTF-8")).toString();
                                }
                                catch(Exception exception){
                                    urlBodyString = "badencoding";

                                }
                            }
                            else{
                                urlBodyString +=  new StringBuilder(newClause).append(String.valueOf(intArray.get(l).getValue())).toString();
                            }

                            // Skips the consumed text and the marker byte, so i lands just after
                            // the marker.
                            i += firstHalf.length + 1;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
            }

        }

        // Strips every non-printable character, including stray code bytes and any control bytes
        // in the body.
        urlBodyString = urlBodyString.replaceAll("\\P{Print}", "");
        return urlBodyString;

    }

    /**
     * Logs readEddystoneTemp for a fixed set of raw values covering zero, positive, negative and
     * fractional cases.
     */
    public static void testTempRead(){
        int[] testBytes = new int[]{
            0x0000,
            0x0100,
            0x0180,
            0x01C0,
            0x0101,
            0xFF00,
            0xFE80,
            0xFE00,
            0x8100,
            0xFF80,
            0xFFC0,
            0x0080,
            0x8000,
            0x7f00,
            0x0240,
        };

        for(int temp: testBytes){
            double tester = readEddystoneTemp(temp);
            Log.d("TLM", "Test result is " + tester);

        }
    }

    /**
     * Treats rawTemp as 8.8 fixed point: the high byte is a two's-complement integer part and the
     * low byte counts 1/256ths. Example: 0xFE80 has high byte 254, which is at least 128 and
     * becomes -2; adding 0x80/256 = 0.5 gives -1.5. 0x0180 gives 1.5.
     */
    public static double readEddystoneTemp(int rawTemp){
        long unsignedTemp = (long)rawTemp >> 8;
        Log.d("TLM", "Unsigned temp is " + unsignedTemp);
        if(unsignedTemp >= 128){
            unsignedTemp -= 256;
        }
        return unsignedTemp + (rawTemp & 0xff)/256.0;
    }

    /**
     * Masks the byte so negative values compare as 128 to 255; any value outside 0 to 3 falls back
     * to the URL_SCHEME_1 prefix.
     */
    public static String returnScheme(byte inputByte){

        String urlScheme = "";

        int schemeByte = (int) inputByte & 0xff;
        if(schemeByte == URL_SCHEME_1){
            urlScheme = URL_SCHEME_1_TEXT;
        }
        else if(schemeByte == URL_SCHEME_2){
            urlScheme = URL_SCHEME_2_TEXT;
        }
        else if(schemeByte == URL_SCHEME_3){
            urlScheme = URL_SCHEME_3_TEXT;
        }
        else if(schemeByte == URL_SCHEME_4){
            urlScheme = URL_SCHEME_4_TEXT;
        }
        else
        {
            urlScheme = URL_SCHEME_1_TEXT;
        }

        return urlScheme;
    }

    /**
     * Returns null for any value outside 0 to 13; extractUrlandExtension calls it only with values
     * in that range.
     */
    public static String returnExtension(int inputInt){
        String foundExt = null;
        switch(inputInt) {
            case COM1_EXT:
                foundExt = COM1_EXT_TEXT;
                break;
            case COM2_EXT:
                foundExt = COM2_EXT_TEXT;
                break;
            case ORG1_EXT:
                foundExt = ORG1_EXT_TEXT;
                break;
            case ORG2_EXT:
                foundExt = ORG2_EXT_TEXT;
                break;
            case EDU1_EXT:
                foundExt = EDU1_EXT_TEXT;
                break;
            case EDU2_EXT:
                foundExt = EDU2_EXT_TEXT;
                break;
            case NET1_EXT:
                foundExt = NET1_EXT_TEXT;
                break;
            case NET2_EXT:
                foundExt = NET2_EXT_TEXT;
                break;
            case INFO1_EXT:
                foundExt = INFO1_EXT_TEXT;
                break;
            case INFO2_EXT:
                foundExt = INFO2_EXT_TEXT;
                break;
            case BIZ1_EXT:
                foundExt = BIZ1_EXT_TEXT;
                break;
            case BIZ2_EXT:
                foundExt = BIZ2_EXT_TEXT;
                break;
            case GOV1_EXT:
                foundExt = GOV1_EXT_TEXT;
                break;
            case GOV2_EXT:
                foundExt = GOV2_EXT_TEXT;
                break;

        }

        return foundExt;
    }

    public static Eddystone fromScanDataEddy(byte[] scanData,
                                             int rssi,
                                             BluetoothDevice device) {

        int startByte = 2;
        while (startByte <= 6) {
            startByte++;
        }

        return null;

    }

    /**
     * Two lowercase hex digits per byte, high nibble first, e.g. 0x1F becomes 1f.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
