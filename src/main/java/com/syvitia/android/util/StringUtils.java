/*
 * Static string helpers: input checks by regular expression, timestamps and date formatting,
 * number formatting, quote stripping for SSIDs, an HMAC-SHA1 signature encoded with a local Base64
 * routine, and MD5 digests passed on to WeGamersUtil. The methods keep no state. ENCODING is the
 * only shared value, and it sets the byte conversions in hmacSHA1Encrypt.
 */
package com.syvitia.android.util;

import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {
	
	// 字符串默认编码
	public static String ENCODING = "utf-8";

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}
	
	/**
	 * 获取Unix time stamp
	 * @return
	 */
	public static String getUnixTimeStamp() {
		// Whole seconds since the epoch, truncated, as a decimal string.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
	
	/**
	 * 是否为手机号码
	 * @param num
	 * @return
	 */
	public static boolean isPhoneNumber(String num) {
		// matches() requires the whole string to fit, so only exactly 11 digits starting with 1
		// pass; a null argument throws.
		return Pattern.compile("1[0-9]{10}").matcher(num).matches();
	}
	
	/**
	 * 是否为合法密码
	 * @param pwd
	 * @return
	 */
	public static boolean isPassword(String pwd) {
		// Accepts 6 to 12 ASCII letters or digits and nothing else.
		return Pattern.compile("[A-Za-z0-9]{6,12}").matcher(pwd).matches();
	}
	
	/**
	 * 判断是字合法的email地址
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		return Pattern.compile("^\\s*\\w+(?:\\.?[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$").matcher(email).matches();
	}
	
	/**
	 * 判断是否合法的 nickname
	 * @param name
	 * @return
	 */
	public static boolean isNickName(String name) {
		// The class admits CJK unified ideographs, spaces, ASCII letters and digits, 1 to 10 of
		// them in total.
		return Pattern.compile("[\\u4e00-\\u9fa5 a-zA-Z0-9]{1,10}").matcher(name).matches();
	}
	
	/**
	 * 判断是合法的直播间emoji，比如判断 :iggchat20180625: 
	 * @param emoji
	 * @return
	 */
	public static boolean isLiveEmoji(String emoji) {
		// Accepts a colon, then any run without colons, then a colon; "::" also matches.
		return Pattern.compile(":[^:]*:").matcher(emoji).matches();
	}

	/**
	 *	 获取WIFI去掉双引号后的名称
	 * @param ssid
	 * @return
	 */
	public static String getSSID(String ssid){
		String wifiSSID = ssid;
		// Quotes are stripped only when both ends are double quotes and the length exceeds 2, so
		// "\"ab\"" becomes "ab" while a bare pair of quotes is returned unchanged.
		if (ssid.length() > 2) {
			String subSSID_Head = ssid.substring(0, 1);
			String subSSID_Foot = ssid.substring(ssid.length() - 1, ssid.length());
			if (subSSID_Head.equals("\"") && subSSID_Foot.equals("\"")) {
				wifiSSID = ssid.substring(1, ssid.length() - 1);
			} else {
				wifiSSID = ssid;
			}
		}
		return wifiSSID;
	}


	/**
	 * 获取hmacSHA1 加密字符串
	 * @param key 密钥
	 * @param value 将要加密的字符串
	 * @return
	 * @throws Exception
	 */ 
	public static String hmacSHA1Encrypt(String key, String value) throws Exception {
        byte[] keyBytes =  key.getBytes(ENCODING);
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secretKey);
        byte[] text = value.getBytes(ENCODING);
        // An HMAC-SHA1 result is 20 bytes, which base64Encode turns into six full groups plus a
        // two-byte tail: 24 + 3 characters + "=" = 28 characters.
        return new String((base64Encode(mac.doFinal(text))).getBytes(ENCODING));
    }

	private final static char[] legalChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * base64 编码
	 * @param bytes
	 * @return
	 */
	public static String base64Encode(byte[] bytes) {
		int size = bytes.length;

		StringBuilder sb = new StringBuilder(bytes.length * 3 / 2);
		int index = 0;
		int counter = 0;
		// 每次处理三个字节，剩余不足三个字节时在后面用等号补齐
		for (index = 0; index <= size - 3;) {
			// Packs three bytes into 24 bits; each of the four output characters takes the next 6
			// bits, high to low, as an index into legalChars.
			int bSys = (0xff & bytes[index]) << 16 | (0xff & bytes[index + 1]) << 8 | (0xff & bytes[index + 2]);
			sb.append(legalChars[(bSys >> 18) & 0x3f]);
			sb.append(legalChars[(bSys >> 12) & 0x3f]);
			sb.append(legalChars[(bSys >> 6) & 0x3f]);
			sb.append(legalChars[bSys & 0x3f]);
			// 每处理一组计数器加一，超过14组就多加一个空格
			index += 3;
			// The counter adds a space after every 15th group, so after every 60 output
			// characters.
			if (counter++ >= 14) {
				counter = 0;
				sb.append(" ");
			}
		}

		// 当最后一位为等号的时候
		if (index == size - 2) {
			int bSys = (0xff & bytes[index]) << 16 | (0xff & bytes[index + 1]) << 8;
            sb.append(legalChars[(bSys >> 18) & 0x3f]);
            sb.append(legalChars[(bSys >> 12) & 0x3f]);
            sb.append(legalChars[(bSys >> 6) & 0x3f]);
            sb.append("=");
		} else if (index ==  --size) {
			int bSys = (0xff & bytes[index]) << 16;
            sb.append(legalChars[(bSys >> 18) & 0x3f]);
            sb.append(legalChars[(bSys >> 12) & 0x3f]);
            sb.append("==");
        }

        return sb.toString();
    }

	/**
	 * MD5生成
	 *
	 * @param string
	 * @return
	 */
	public static String md5(String string) {
		return WeGamersUtil.getMD5OfString(string);
	}

	/**
	 * MD5生成
	 *
	 * @param bytearray
	 * @return
	 */
	public static String md5(byte[] bytearray) {
		return WeGamersUtil.getMD5OfBytes(bytearray);
	}

	/**
	 * ByteBuffer 转换成字符串md5
	 *
	 * @param text
	 * @return
	 */
	public static String md5(ByteBuffer text) {
		// 只取position到limit之间的内容，不改变原buffer的position
		byte[] bytes = new byte[text.remaining()];
		text.duplicate().get(bytes);
		return WeGamersUtil.getMD5OfBytes(bytes);
	}


	/**
	 * 按自定义格式格式化时间戳
	 *
	 * @param date
	 * @return
	 */
	public static String GetStringFromLong(long date, String format) {
		// date is in epoch milliseconds and is formatted in the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		return dateFormat.format(new Date(date));
	}

	/**
	 * 返回前后日期
	 * @param format 返回格式y-M-d
	 * @param offset 偏移的天数
	 * @return
	 */
	public static String getDateFrontOrOfter(String format, int offset) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		Calendar calendar = Calendar.getInstance();
		// offset counts days from now; a negative value goes back, and Calendar rolls over months
		// and years as needed.
		calendar.add(Calendar.DATE, offset);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 未实现，始终返回 null
	 */
	public static String getWeekofDay(String day, String outTime) {
		return null;
	}

	public static String changeTimeFormat(String date, String inTime, String outTime){
		SimpleDateFormat inSDF = new SimpleDateFormat(inTime, Locale.US);
		SimpleDateFormat outSDF = new SimpleDateFormat(outTime, Locale.US);
		try {
			// Returns null when date does not fit the inTime pattern.
			return outSDF.format(inSDF.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static String getNumberFormat(double value) {
		return getNumberFormat(value,false);
	}

	//值为整数且不要求小数的话，就不要显示小数了
	public static String getNumberFormat(double value,boolean enableDecimal) {
		// The cast test holds only for whole values within int range. So 1234.0 gives "1,234" with
		// US grouping, while 1234.5 or a whole number beyond int range gives two decimals, such as
		// "1,234.50".
		if (((int) value == value) && !enableDecimal) {
			NumberFormat nf = NumberFormat.getIntegerInstance(Locale.US);
			return nf.format(value);
		} else {
			NumberFormat nf = NumberFormat.getInstance(Locale.US);
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			return nf.format(value);
		}
	}

	
}
