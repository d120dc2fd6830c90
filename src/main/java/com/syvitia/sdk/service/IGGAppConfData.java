/*
 * Holds one app configuration received from the server and converts it into public config beans or
 * into a JSON string for local storage. create fills the object from the raw body and the X-IGG
 * response header: protocol number, ID, update time, source, node, server time and client IP.
 * toJson writes a subset of these fields, and createFromJson reads that subset back.
 * createPrimaryAppConfig also extracts values from the raw body: decrypted metadata, game flags,
 * the informed-consent mode and the rating status. Each of these falls back to an empty or null
 * value when it cannot be read.
 */
package com.syvitia.sdk.service;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.utils.common.IGGServerListDecryptUtil;
import com.syvitia.util.DataInterchangeFormatUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.collection.Arrays;
import com.syvitia.util.network.IPUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class IGGAppConfData {

	private static String TAG = "IGGAppConfData";
	/**
	 * Written as _version by toJson; createFromJson does not read it back.
	 */
	private static final String STORAGE_VERSION = "1";

	/**
	 * Values for configType. The field defaults to 0, which matches neither constant.
	 */
	public static final int TYPE_NORMAL = 2;
    public static final int TYPE_PRIMARY = 1;
	
	private int id;
	private String updateAt;
	private String rawString;
	/**
	 * Transient and not written by toJson, so after a round trip through createFromJson both
	 * clientIP and node are null.
	 */
	private transient String clientIP;
	private transient String node;
	private String protocolNumber;
	private  IGGSDKConstant.IGGAppSource source; 
	private boolean isLocalConfig = false;
	private IGGEasternStandardTime time;

	/**
	 * Set to the wall-clock milliseconds in create, and kept across a toJson/createFromJson round
	 * trip.
	 */
	private long localTimestamp;
	private int configType;
	
	/**
	 * Reads the first X-IGG value as three ';'-separated parts. The first is a comma list of
	 * protocol number, ID, update time, source tag and node. The second is key=server time in
	 * seconds, and the third is key=client IP as a number. For example, "p,7,u,21,n;t=100;c=5"
	 * yields protocol p, ID 7, update time u, source REMOTE, node n and a server time of 100
	 * seconds.
	 */
	protected static IGGAppConfData create(Map<String, List<String>> headers, String rawString) {
		IGGAppConfData data = new IGGAppConfData();
		data.setLocalConfig(false);
		data.setRawString(rawString);
		data.localTimestamp = System.currentTimeMillis();

		// A missing header makes this null, so get(0) throws and the outer catch only logs it. The
		// returned object then has just the raw string, the local flag and the timestamp set.
		List<String> responseHeaders = headers.get("X-IGG");
		String serviceInfo = "";

			try {
				serviceInfo = responseHeaders.get(0);

				if (!TextUtils.isEmpty(serviceInfo)) {
					String[] serviceInfoArray = serviceInfo.split(";");
					if(Arrays.isValid(serviceInfoArray)){
						String[] configArray = serviceInfoArray[0].split(",");
                        if (Arrays.isValid(configArray)) {
                            data.setProtocolNumber(configArray[0]);
                            // A non-numeric ID or too few fields throws here and stops all later
                            // parsing. Fields set before the failure keep their values; time and
                            // IP stay unset.
                            data.setId(Integer.parseInt(configArray[1]));
                            data.setUpdateAt(configArray[2]);
                            String sourceTag = configArray[3];
                            // Tags 21, 11 and 12 map to REMOTE, LOCAL and RESCUE. Any other tag
                            // leaves source null.
                            if (sourceTag.equals("21")) {
                                data.setSource(IGGSDKConstant.IGGAppSource.REMOTE);
                            } else if (sourceTag.equals("11")) {
                                data.setSource(IGGSDKConstant.IGGAppSource.LOCAL);
                            } else if (sourceTag.equals("12")) {
                                data.setSource(IGGSDKConstant.IGGAppSource.RESCUE);
                            }
                            data.setNode(configArray[4]);
                        }
						String[] timeInfoArray = serviceInfoArray[1].split("=");
						String serviceTime = timeInfoArray[1];
						LogUtils.d(TAG, "serviceTime:" + serviceTime);
						IGGEasternStandardTime currentTime = new IGGEasternStandardTime();
						currentTime.initWithTimestampOfSecond(Long.parseLong(serviceTime));
						data.setTime(currentTime);
						String[] clientInfoArray = serviceInfoArray[2].split("=");
						LogUtils.d(TAG, "clientInfo[1]:" + clientInfoArray[1]);
						String ip = "";
						try {
						    ip = IPUtils.longToIP(Long.parseLong(clientInfoArray[1]));
						    LogUtils.d(TAG, "ip:" + ip);
						} catch (Exception e) {
						    // an unparsable client address leaves the IP empty
						}
						data.setClientIP(ip);
					}
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "", e);
			}
		return data;
	}
	
	/**
	 * Copies the header fields and the raw body. Time, localTimestamp and configType are not
	 * carried over.
	 */
	public IGGAppConfig createAppConfig () {
		IGGAppConfig data = new IGGAppConfig();
		data.setId(getId());
		data.setClientIP(getClientIP());
		data.setLocalConfig(isLocalConfig());
		data.setNode(getNode());
		data.setProtocolNumber(getProtocolNumber());
		data.setRawString(getRawString());
		data.setSource(getSource());
		data.setUpdateAt(getUpdateAt());
		return data;
	}
	
	/**
	 * Makes the same copies as createAppConfig, then adds values read from the raw body.
	 */
	public IGGPrimaryAppConfig createPrimaryAppConfig() {
		IGGPrimaryAppConfig data = new IGGPrimaryAppConfig();
		data.setId(getId());
		data.setClientIP(getClientIP());
		data.setLocalConfig(isLocalConfig());
		data.setNode(getNode());
		data.setProtocolNumber(getProtocolNumber());
		data.setRawString(getRawString());
		data.setSource(getSource());
		data.setUpdateAt(getUpdateAt());
		
		String metaData = "";
		try {
		    // If both the JSON and the XML reads fail, metaData stays empty. getGameFlags then
		    // returns null for it.
		    metaData = getMetaData(rawString);
		    LogUtils.i(TAG, "metaData:" + metaData);
		} catch (Exception e) {
		    LogUtils.e(TAG, "parse metadata error.", e);
		}
		data.setMetaData(metaData);
		data.setGameFlags(getGameFlags(metaData));
		data.setInformType(getInformType(rawString));
		data.setAppRatingStatus(getAppRatingStatus(rawString));
		return data;
	}
	
	/**
	 * Returns an empty string if any put fails.
	 */
	public String toJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("id", this.id);
			json.put("updateAt", updateAt);
			json.put("rawString", rawString);
			json.put("protocolNumber", protocolNumber);
			// The enum is stored by name so that createFromJson can restore it with valueOf.
			json.put("source", source == null ? null : source.name());
			json.put("localTimestamp", this.localTimestamp);
			json.put("_version", STORAGE_VERSION);
			json.put("_configType", this.configType);
			return json.toString();
		} catch (JSONException e) {
			LogUtils.e(TAG, "", e);
			return "";
		}
	}
	
	/**
	 * Returns null for malformed JSON or a value of the wrong type. Each key is optional, so a
	 * missing key leaves that field at its default: 0, null or false.
	 */
	public static IGGAppConfData createFromJson(String rawJson){
		IGGAppConfData data = null;
		try {
			JSONObject json = new JSONObject(rawJson);
			data = new IGGAppConfData();
			if(!json.isNull("id")){
				int id = json.getInt("id");
				data.setId(id);
			}
			if(!json.isNull("updateAt")){
				String updateAt = json.getString("updateAt");
				data.setUpdateAt(updateAt);
			}
			if(!json.isNull("rawString")){
				String rawString = json.getString("rawString");
				data.setRawString(rawString);
			}
			if(!json.isNull("protocolNumber")){
				String protocolNumber = json.getString("protocolNumber");
				data.setProtocolNumber(protocolNumber);
			}
			if(!json.isNull("source")){
				String source = json.getString("source");
				// The stored text must exactly match an enum constant name, as written by toJson.
				data.setSource(IGGSDKConstant.IGGAppSource.valueOf(source));
			}
			if(!json.isNull("localTimestamp")){
				data.localTimestamp = json.getLong("localTimestamp");
			}

			if(!json.isNull("_configType")){
				data.configType = json.getInt("_configType");
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, "", e);
			return null;
		}
		return data;
	}

	/**
	 * Reads Misc.rating as an int and returns it as text, so rating 3 gives "3". Empty input, a
	 * missing Misc object or any parse failure gives "".
	 */
	private static String getAppRatingStatus(String rawStr) {
		if (TextUtils.isEmpty(rawStr)) {
			return "";
		}
		try {
			JSONObject json = new JSONObject(rawStr);
			if (!json.isNull("Misc")) {
				String ratingStatus = json.getJSONObject("Misc")
						.getInt("rating") + "";
				LogUtils.i(TAG, "modeValue:" + ratingStatus);
				return ratingStatus;
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		return "";
	}
	
	/**
	 * Returns null for empty input, but "" when InformedConsent is missing or cannot be read.
	 */
	private static String getInformType(String rawStr) {
		if (TextUtils.isEmpty(rawStr)) {
			return null;
		}
		String informType = "";
		try {
			JSONObject json = new JSONObject(rawStr);
			if (!json.isNull("InformedConsent")) {
				informType = json.getJSONObject("InformedConsent")
						.getString("mode");
				LogUtils.i(TAG, "informType:" + informType);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		return informType;
	}
	
	/**
	 * Reads flags.game from the decrypted metadata. Returns null when the metadata is empty or
	 * that path cannot be read.
	 */
	private static Integer getGameFlags(String metaData) {
		if(TextUtils.isEmpty(metaData)){
			return null;
		}
		Integer gameFlags = null;
		try {
			JSONObject json = new JSONObject(metaData);
			gameFlags = json.getJSONObject("flags")
					.getInt("game");
			LogUtils.i(TAG, "gameFlags:" + gameFlags);
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		return gameFlags;
	}
	
	/**
	 * Tries the body as JSON first, and only a JSONException switches to reading it as XML. IO and
	 * parser errors from the XML path propagate to createPrimaryAppConfig, which catches them.
	 */
	private static String getMetaData(String rawConfig) throws IOException, XmlPullParserException {
	    try {
	        String metaData = getMetaDataFromJson(rawConfig);
	        LogUtils.i(TAG, "metaData(from json):" + metaData);
	        return metaData;
        } catch (JSONException e) {
            LogUtils.e(TAG, "parse metadata error.", e);
            String metaData = getMetaDataFromXml(rawConfig);
            LogUtils.i(TAG, "metaData(from xml):" + metaData);
            return metaData;
        }
	    
	}
	
	private static String getMetaDataFromJson(String rawConfig) throws JSONException {
	    // Takes the value stored under key "_". An empty or absent value returns "" without
	    // calling the decryptor.
	    String encryptedMetaData = DataInterchangeFormatUtils.getValueByKeyFromJson(rawConfig, "_");
	    if (TextUtils.isEmpty(encryptedMetaData)) {
            return "";
        }
	    // Decryption uses the application held by the IGGSDKFundamental singleton.
	    return new IGGServerListDecryptUtil().decrypt(IGGSDKFundamental.sharedInstance().getApplication(), encryptedMetaData);
	}
	
	private static String getMetaDataFromXml(String rawConfig) throws IOException, XmlPullParserException {
		// Unlike the JSON path, this passes the "_" value to the decryptor without an empty check.
		return new IGGServerListDecryptUtil().decrypt(IGGSDKFundamental.sharedInstance().getApplication(), DataInterchangeFormatUtils.getValueByKeyFromXml(rawConfig, "_"));
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUpdateAt() {
		return updateAt;
	}
	public void setUpdateAt(String updateAt) {
		this.updateAt = updateAt;
	}
	public String getRawString() {
		return rawString;
	}
	public void setRawString(String rawString) {
		this.rawString = rawString;
	}
	public String getClientIP() {
		return clientIP;
	}
	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}
	public String getNode() {
		return node;
	}
	public void setNode(String node) {
		this.node = node;
	}
	public String getProtocolNumber() {
		return protocolNumber;
	}
	public void setProtocolNumber(String protocolNumber) {
		this.protocolNumber = protocolNumber;
	}

	public IGGSDKConstant.IGGAppSource getSource() {
		return source;
	}

	public void setSource(IGGSDKConstant.IGGAppSource source) {
		this.source = source;
	}

	public boolean isLocalConfig() {
		return isLocalConfig;
	}

	public void setLocalConfig(boolean isLocalConfig) {
		this.isLocalConfig = isLocalConfig;
	}
	
	public IGGEasternStandardTime getTime() {
		return time;
	}
	
	public void setTime(IGGEasternStandardTime time) {
		this.time = time;
	}

	public void setLocalTimestamp(long localTimestamp) {
		this.localTimestamp = localTimestamp;
	}

	public long getLocalTimestamp() {
		return localTimestamp;
	}

	public int getConfigType() {
		return configType;
	}

	public void setConfigType(int configType) {
		this.configType = configType;
	}

	/**
	 * True only when configType is 1. An instance restored without _configType has configType 0
	 * and reports false.
	 */
	public boolean isPrimaryAppConfig() {
		return this.configType == TYPE_PRIMARY;
	}
	
}
