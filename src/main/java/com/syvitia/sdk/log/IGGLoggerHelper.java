/*
 * Maps a data center to the URL of the stats scripts for the ad-id log and the login log. Each URL
 * is prefixed with the head from IGGURLHelper. Both methods use the same host for a given data
 * center and differ only in the script name. TW is the one data center whose host depends on the
 * game's family.
 */
package com.syvitia.sdk.log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.utils.common.IGGURLHelper;

public class IGGLoggerHelper {
	
	public static String ADXLogAPI(IGGSDKConstant.IGGIDC idc) {
		
		switch (idc) {
			case SND : return IGGURLHelper.getHttpHead()+"stats-a.example/adlog.php";
			
			case TW : {
				
				// Under TW, only the FP family goes to stats-b; every other family goes to
				// stats-c.
				if (IGGSDKFundamental.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP)
				{
					return IGGURLHelper.getHttpHead()+"stats-b.example/adlog.php";
				}
				
				return IGGURLHelper.getHttpHead()+"stats-c.example/adlog.php";
			} 
			case SG : return IGGURLHelper.getHttpHead()+"stats-d.example/adlog.php";
			case EU : return IGGURLHelper.getHttpHead()+"stats-e.example/adlog.php";
		}
		
		// Reached only for a data center not handled above; the caller then requests an empty URL.
		return "";
	}
	
	public static String loginLogAPI(IGGSDKConstant.IGGIDC idc) {
		
		switch (idc) {
			case SND : return IGGURLHelper.getHttpHead()+"stats-a.example/loginlog.php";
			
			case TW : {
				
				// Same family split as in ADXLogAPI, so both reports for a TW game go to one host.
				if (IGGSDKFundamental.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP)
				{
					return IGGURLHelper.getHttpHead()+"stats-b.example/loginlog.php";
				}
				
				return IGGURLHelper.getHttpHead()+"stats-c.example/loginlog.php";
			} 
			case SG : return IGGURLHelper.getHttpHead()+"stats-d.example/loginlog.php";
			case EU : return IGGURLHelper.getHttpHead()+"stats-e.example/loginlog.php";
		}
		
		return "";
	}
}
