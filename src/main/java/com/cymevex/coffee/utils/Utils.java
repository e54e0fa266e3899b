/*
 * Provides static helpers for a table-driven 16-bit check value over a byte range, for converting
 * between Bitmaps, Views, serialized objects and byte arrays, and for turning string lists,
 * Assess, WeightTimeRecord and CofferData values into JSON text and back. Each JSON writer has a
 * reader that uses the same keys, so a key change must be made in both or saved data will no
 * longer read back. Most JSON and IO failures are caught and printed, and the caller gets an empty
 * or partial list, or null, instead of an exception. The two public byte tables are the only state
 * the class keeps, and only calcCrc16 reads them.
 */
package com.cymevex.coffee.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.cymevex.coffee.model.Assess;
import com.cymevex.coffee.model.CofferData;
import com.cymevex.coffee.model.WeightTimeRecord;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * Read by calcCrc16 at index (running high byte XOR data byte) & 0xFF, so entries 0 to 255 are
	 * used. The array is public and not final, so a change to any entry alters every check value
	 * computed afterwards.
	 */
	public static byte auchCRCHi[] = { (byte) 0x00, (byte) 0x20,
			(byte) 0x03, (byte) 0x23, (byte) 0x06, (byte) 0x26, (byte) 0x05,
			(byte) 0x25, (byte) 0x4F, (byte) 0x6F, (byte) 0x4C, (byte) 0x6C,
			(byte) 0x49, (byte) 0x69, (byte) 0x4A, (byte) 0x6A, (byte) 0xDD,
			(byte) 0xFD, (byte) 0xDE, (byte) 0xFE, (byte) 0xDB, (byte) 0xFB,
			(byte) 0xD8, (byte) 0xF8, (byte) 0x92, (byte) 0xB2, (byte) 0x91,
			(byte) 0xB1, (byte) 0x94, (byte) 0xB4, (byte) 0x97, (byte) 0xB7,
			(byte) 0xF9, (byte) 0xD9, (byte) 0xFA, (byte) 0xDA, (byte) 0xFF,
			(byte) 0xDF, (byte) 0xFC, (byte) 0xDC, (byte) 0xB6, (byte) 0x96,
			(byte) 0xB5, (byte) 0x95, (byte) 0xB0, (byte) 0x90, (byte) 0xB3,
			(byte) 0x93, (byte) 0x24, (byte) 0x04, (byte) 0x27, (byte) 0x07,
			(byte) 0x22, (byte) 0x02, (byte) 0x21, (byte) 0x01, (byte) 0x6B,
			(byte) 0x4B, (byte) 0x68, (byte) 0x48, (byte) 0x6D, (byte) 0x4D,
			(byte) 0x6E, (byte) 0x4E, (byte) 0xB1, (byte) 0x91, (byte) 0xB2,
			(byte) 0x92, (byte) 0xB7, (byte) 0x97, (byte) 0xB4, (byte) 0x94,
			(byte) 0xFE, (byte) 0xDE, (byte) 0xFD, (byte) 0xDD, (byte) 0xF8,
			(byte) 0xD8, (byte) 0xFB, (byte) 0xDB, (byte) 0x6C, (byte) 0x4C,
			(byte) 0x6F, (byte) 0x4F, (byte) 0x6A, (byte) 0x4A, (byte) 0x69,
			(byte) 0x49, (byte) 0x23, (byte) 0x03, (byte) 0x20, (byte) 0x00,
			(byte) 0x25, (byte) 0x05, (byte) 0x26, (byte) 0x06, (byte) 0x48,
			(byte) 0x68, (byte) 0x4B, (byte) 0x6B, (byte) 0x4E, (byte) 0x6E,
			(byte) 0x4D, (byte) 0x6D, (byte) 0x07, (byte) 0x27, (byte) 0x04,
			(byte) 0x24, (byte) 0x01, (byte) 0x21, (byte) 0x02, (byte) 0x22,
			(byte) 0x95, (byte) 0xB5, (byte) 0x96, (byte) 0xB6, (byte) 0x93,
			(byte) 0xB3, (byte) 0x90, (byte) 0xB0, (byte) 0xDA, (byte) 0xFA,
			(byte) 0xD9, (byte) 0xF9, (byte) 0xDC, (byte) 0xFC, (byte) 0xDF,
			(byte) 0xFF, (byte) 0x21, (byte) 0x01, (byte) 0x22, (byte) 0x02,
			(byte) 0x27, (byte) 0x07, (byte) 0x24, (byte) 0x04, (byte) 0x6E,
			(byte) 0x4E, (byte) 0x6D, (byte) 0x4D, (byte) 0x68, (byte) 0x48,
			(byte) 0x6B, (byte) 0x4B, (byte) 0xFC, (byte) 0xDC, (byte) 0xFF,
			(byte) 0xDF, (byte) 0xFA, (byte) 0xDA, (byte) 0xF9, (byte) 0xD9,
			(byte) 0xB3, (byte) 0x93, (byte) 0xB0, (byte) 0x90, (byte) 0xB5,
			(byte) 0x95, (byte) 0xB6, (byte) 0x96, (byte) 0xD8, (byte) 0xF8,
			(byte) 0xDB, (byte) 0xFB, (byte) 0xDE, (byte) 0xFE, (byte) 0xDD,
			(byte) 0xFD, (byte) 0x97, (byte) 0xB7, (byte) 0x94, (byte) 0xB4,
			(byte) 0x91, (byte) 0xB1, (byte) 0x92, (byte) 0xB2, (byte) 0x05,
			(byte) 0x25, (byte) 0x06, (byte) 0x26, (byte) 0x03, (byte) 0x23,
			(byte) 0x00, (byte) 0x20, (byte) 0x4A, (byte) 0x6A, (byte) 0x49,
			(byte) 0x69, (byte) 0x4C, (byte) 0x6C, (byte) 0x4F, (byte) 0x6F,
			(byte) 0x90, (byte) 0xB0, (byte) 0x93, (byte) 0xB3, (byte) 0x96,
			(byte) 0xB6, (byte) 0x95, (byte) 0xB5, (byte) 0xDF, (byte) 0xFF,
			(byte) 0xDC, (byte) 0xFC, (byte) 0xD9, (byte) 0xF9, (byte) 0xDA,
			(byte) 0xFA, (byte) 0x4D, (byte) 0x6D, (byte) 0x4E, (byte) 0x6E,
			(byte) 0x4B, (byte) 0x6B, (byte) 0x48, (byte) 0x68, (byte) 0x02,
			(byte) 0x22, (byte) 0x01, (byte) 0x21, (byte) 0x04, (byte) 0x24,
			(byte) 0x07, (byte) 0x27, (byte) 0x69, (byte) 0x49, (byte) 0x6A,
			(byte) 0x4A, (byte) 0x6F, (byte) 0x4F, (byte) 0x6C, (byte) 0x4C,
			(byte) 0x26, (byte) 0x06, (byte) 0x25, (byte) 0x05, (byte) 0x20,
			(byte) 0x00, (byte) 0x23, (byte) 0x03, (byte) 0xB4, (byte) 0x94,
			(byte) 0xB7, (byte) 0x97, (byte) 0xB2, (byte) 0x92, (byte) 0xB1,
			(byte) 0x91, (byte) 0xFB, (byte) 0xDB, (byte) 0xF8, (byte) 0xD8,
			(byte) 0xFD, (byte) 0xDD, (byte) 0xFE, (byte) 0xDE };

	/**
	 * Companion table, read at the same index as auchCRCHi in each step of calcCrc16; its entry
	 * becomes the next running low byte.
	 */
	public static byte auchCRCLo[] = { (byte) 0x00, (byte) 0x55, (byte) 0x38,
			(byte) 0x6D, (byte) 0x70, (byte) 0x25, (byte) 0x48, (byte) 0x1D,
			(byte) 0x72, (byte) 0x27, (byte) 0x4A, (byte) 0x1F, (byte) 0x02,
			(byte) 0x57, (byte) 0x3A, (byte) 0x6F, (byte) 0x76, (byte) 0x23,
			(byte) 0x4E, (byte) 0x1B, (byte) 0x06, (byte) 0x53, (byte) 0x3E,
			(byte) 0x6B, (byte) 0x04, (byte) 0x51, (byte) 0x3C, (byte) 0x69,
			(byte) 0x74, (byte) 0x21, (byte) 0x4C, (byte) 0x19, (byte) 0x7F,
			(byte) 0x2A, (byte) 0x47, (byte) 0x12, (byte) 0x0F, (byte) 0x5A,
			(byte) 0x37, (byte) 0x62, (byte) 0x0D, (byte) 0x58, (byte) 0x35,
			(byte) 0x60, (byte) 0x7D, (byte) 0x28, (byte) 0x45, (byte) 0x10,
			(byte) 0x09, (byte) 0x5C, (byte) 0x31, (byte) 0x64, (byte) 0x79,
			(byte) 0x2C, (byte) 0x41, (byte) 0x14, (byte) 0x7B, (byte) 0x2E,
			(byte) 0x43, (byte) 0x16, (byte) 0x0B, (byte) 0x5E, (byte) 0x33,
			(byte) 0x66, (byte) 0x6D, (byte) 0x38, (byte) 0x55, (byte) 0x00,
			(byte) 0x1D, (byte) 0x48, (byte) 0x25, (byte) 0x70, (byte) 0x1F,
			(byte) 0x4A, (byte) 0x27, (byte) 0x72, (byte) 0x6F, (byte) 0x3A,
			(byte) 0x57, (byte) 0x02, (byte) 0x1B, (byte) 0x4E, (byte) 0x23,
			(byte) 0x76, (byte) 0x6B, (byte) 0x3E, (byte) 0x53, (byte) 0x06,
			(byte) 0x69, (byte) 0x3C, (byte) 0x51, (byte) 0x04,
			(byte) 0x19, (byte) 0x4C, (byte) 0x21, (byte) 0x74, (byte) 0x12,
			(byte) 0x47, (byte) 0x2A, (byte) 0x7F, (byte) 0x62, (byte) 0x37,
			(byte) 0x5A, (byte) 0x0F, (byte) 0x60, (byte) 0x35, (byte) 0x58,
			(byte) 0x0D, (byte) 0x10, (byte) 0x45, (byte) 0x28, (byte) 0x7D,
			(byte) 0x64, (byte) 0x31, (byte) 0x5C, (byte) 0x09, (byte) 0x14,
			(byte) 0x41, (byte) 0x2C, (byte) 0x79, (byte) 0x16, (byte) 0x43,
			(byte) 0x2E, (byte) 0x7B, (byte) 0x66, (byte) 0x33, (byte) 0x5E,
			(byte) 0x0B, (byte) 0x49, (byte) 0x1C, (byte) 0x71, (byte) 0x24,
			(byte) 0x39, (byte) 0x6C, (byte) 0x01, (byte) 0x54, (byte) 0x3B,
			(byte) 0x6E, (byte) 0x03, (byte) 0x56, (byte) 0x4B, (byte) 0x1E,
			(byte) 0x73, (byte) 0x26, (byte) 0x3F, (byte) 0x6A, (byte) 0x07,
			(byte) 0x52, (byte) 0x4F, (byte) 0x1A, (byte) 0x77, (byte) 0x22,
			(byte) 0x4D, (byte) 0x18, (byte) 0x75, (byte) 0x20, (byte) 0x3D,
			(byte) 0x68, (byte) 0x05, (byte) 0x50, (byte) 0x36, (byte) 0x63,
			(byte) 0x0E, (byte) 0x5B, (byte) 0x46, (byte) 0x13, (byte) 0x7E,
			(byte) 0x2B, (byte) 0x44, (byte) 0x11, (byte) 0x7C, (byte) 0x29,
			(byte) 0x34, (byte) 0x61, (byte) 0x0C, (byte) 0x59, (byte) 0x40,
			(byte) 0x15, (byte) 0x78, (byte) 0x2D, (byte) 0x30, (byte) 0x65,
			(byte) 0x08, (byte) 0x5D, (byte) 0x32, (byte) 0x67, (byte) 0x0A,
			(byte) 0x5F, (byte) 0x42, (byte) 0x17, (byte) 0x7A, (byte) 0x2F,
			(byte) 0x24, (byte) 0x71, (byte) 0x1C, (byte) 0x49, (byte) 0x54,
			(byte) 0x01, (byte) 0x6C, (byte) 0x39, (byte) 0x56, (byte) 0x03,
			(byte) 0x6E, (byte) 0x3B, (byte) 0x26, (byte) 0x73, (byte) 0x1E,
			(byte) 0x4B, (byte) 0x52, (byte) 0x07, (byte) 0x6A, (byte) 0x3F,
			(byte) 0x22, (byte) 0x77, (byte) 0x1A, (byte) 0x4F, (byte) 0x20,
			(byte) 0x75, (byte) 0x18, (byte) 0x4D, (byte) 0x50, (byte) 0x05,
			(byte) 0x68, (byte) 0x3D, (byte) 0x5B, (byte) 0x0E, (byte) 0x63,
			(byte) 0x36, (byte) 0x2B, (byte) 0x7E, (byte) 0x13, (byte) 0x46,
			(byte) 0x29, (byte) 0x7C, (byte) 0x11, (byte) 0x44, (byte) 0x59,
			(byte) 0x0C, (byte) 0x61, (byte) 0x34, (byte) 0x2D, (byte) 0x78,
			(byte) 0x15, (byte) 0x40, (byte) 0x5D, (byte) 0x08, (byte) 0x65,
			(byte) 0x30, (byte) 0x5F, (byte) 0x0A, (byte) 0x67, (byte) 0x32,
			(byte) 0x2F, (byte) 0x7A, (byte) 0x17, (byte) 0x42 };

	/**
	 * CRC 校验码
	 * 
	 * @param init
	 * @param data
	 * @param size
	 * @return
	 */
	public static int calcCrc16(byte[] data, int init, int size) {
		// Counts from 0 to size, reading data[init] through data[init + size - 1]; a range past
		// the array's end throws ArrayIndexOutOfBoundsException.
		int i = 0;
		// Both running bytes start at 0xFF, so size 0 returns 0xFFFF.
		int uchCRCHi = 0xFF;
		int uchCRCLo = 0xFF;
		int uIndex;
		while (i < size) {
			// The data byte is sign-extended and the table byte may be too, so the mask keeps the
			// index in 0..255. Example: a running high byte of 0xFF and a data byte of 0x12 give
			// index 0xED.
			uIndex = (uchCRCHi ^ data[init + i]) & 0xFF;
			// auchCRCHi holds signed bytes, so this int can pick up sign bits above bit 7. The
			// mask on the next index and the mask on the return drop those bits, so only the low 8
			// bits ever count.
			uchCRCHi = uchCRCLo ^ auchCRCHi[uIndex];
			uchCRCLo = auchCRCLo[uIndex] & 0xFF;
			i++;
		}

		// Packs the running low byte into bits 8 to 15 and the running high byte into bits 0 to 7,
		// so the result is always in 0..0xFFFF.
		return ((uchCRCLo & 0x00FF) << 8 | (uchCRCHi & 0x00FF) & 0x0000FFFF);
	}

	/**
	 * Bitmap 转 PNG 字节数组
	 * 
	 * @param bmp
	 * @param needRecycle
	 * @return
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Android ignores the quality argument for PNG, which is lossless. The compression has to
		// come before recycle, because a recycled Bitmap can no longer be compressed.
		bmp.compress(Bitmap.CompressFormat.PNG,100, output);
		if (needRecycle) {
			// Recycling frees the caller's Bitmap, so pass true only when nothing else will draw
			// or read bmp afterwards.
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 把集合转jsonArray 字符串
	 * 
	 * @param collection
	 * @return
	 */
	public static String arrayToJSONString(List<String> collection) {
		// Produces text that jsonToArrayList reads back, keeping the element order.
		JSONArray jsonArray = new JSONArray();
		for (String val : collection) {
			jsonArray.put(val);
		}
		return jsonArray.toString();
	}

	/**
	 * json 转 集合
	 * 
	 * @param jsonString
	 * @return
	 */
	public static List<String> jsonToArrayList(String jsonString) {
		List<String> list = new ArrayList<String>();
		// A null string gives an empty list. Malformed JSON is printed, and the caller gets
		// whatever elements were added before the failure.
		if (jsonString == null) {
			return list;
		}
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Assess 集合转 json 字符串
	 * 
	 * @param collection
	 * @return
	 */
	public static String listToJSONString(List<Assess> collection) {
		JSONArray jsonArray = new JSONArray();
		try {
			// putOpt skips null values, so an Assess with a null name or path is written without
			// that key. assessJsonToList then reads the missing key back as "".
			for (Assess vo : collection) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.putOpt("name", vo.getName());
				jsonObject.putOpt("path", vo.getPath());
				jsonArray.put(jsonObject);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	/**
	 * json 转 Assess 集合
	 * 
	 * @param jsonString
	 * @return
	 */
	public static List<Assess> assessJsonToList(String jsonString) {
		List<Assess> list = new ArrayList<Assess>();
		if (jsonString == null) {
			return list;
		}
		try {
			// Every element must be a JSON object; getJSONObject throws JSONException otherwise,
			// and parsing stops there with the earlier items kept.
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Assess assess = new Assess();
				// The fields are assigned directly, while listToJSONString reads them through
				// getName and getPath; both use the keys "name" and "path".
				assess.name = jsonObject.optString("name");
				assess.path = jsonObject.optString("path");
				list.add(assess);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 记录集合转 json
	 * 
	 * @param collection
	 * @return
	 */
	public static String recordListToJSONString(List<WeightTimeRecord> collection) {
		JSONArray jsonArray = new JSONArray();
		try {
			for (WeightTimeRecord vo : collection) {
				JSONObject jsonObject = new JSONObject();
				// The keys "timestamp" and "weight" must stay in step with jsonToList.
				jsonObject.putOpt("timestamp", vo.timestamp);
				jsonObject.putOpt("weight", vo.weight);
				jsonArray.put(jsonObject);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	/**
	 * decodeByteArray returns null when the bytes are not a decodable image, and a null array
	 * throws NullPointerException at b.length.
	 */
	public static Bitmap byteToBitmap(byte[] b) {

		return BitmapFactory.decodeByteArray(b, 0, b.length);

	}

	/** 转换为数组
	 * @param jsonString
	 * @return
	 */
	public static List<WeightTimeRecord> jsonToList(String jsonString) {
		List<WeightTimeRecord> list = new ArrayList<WeightTimeRecord>();
		if (jsonString == null) {
			return list;
		}
		try {
			JSONArray jsonArray = new JSONArray(jsonString);

			for (int i = 0; i < jsonArray.length(); i++) {
				// The cast assumes object elements, as written by recordListToJSONString. Any
				// other element type throws ClassCastException, which the JSONException handler
				// does not catch.
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				WeightTimeRecord timeRecord = new WeightTimeRecord();
				// The weight is read as text and parsed. A missing or non-numeric weight makes
				// Float.valueOf throw NumberFormatException, which goes to the caller, not to the
				// catch below.
				timeRecord.weight = Float.valueOf(jsonObject
						.optString("weight"));
				// A missing or non-numeric timestamp falls back to 0.
				timeRecord.timestamp = jsonObject.optLong("timestamp");
				list.add(timeRecord);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取最大值
	 * @param array
	 * @return
	 */
	public static float getMaxForList(List<String> array) {
		// An empty list returns 0. Otherwise the first element seeds the maximum. Example: ["3",
		// "7.5", "2"] gives 7.5. Any non-numeric string throws NumberFormatException.
		float maxValue=0;
		if (array.size()>0) {
			maxValue=Float.valueOf(array.get(0));
		}else {
			return maxValue;
		}
		// Starting at index 0 compares the seed with itself again, which cannot change the result.
		for (int i = 0; i < array.size(); i++) {
			Float temp = Float.valueOf(array.get(i));
			if (temp> maxValue) {
				maxValue = temp;
			}
		}

		return maxValue;
	}

	/**
	 * 获取最小值
	 * @param array
	 * @return
	 */
	public static float getMinForList(List<String> array) {
		// Mirrors getMaxForList: an empty list returns 0, and otherwise ["3", "7.5", "2"] gives 2.
		float minValue=0;
		if (array.size()>0) {
			minValue=Float.valueOf(array.get(0));
		}else {
			return minValue;
		}
		for (int i = 0; i < array.size(); i++) {
			Float temp = Float.valueOf(array.get(i));
			if (minValue>temp) {
				minValue = temp;
			}
		}


		return minValue;
	}


	/**
	 * The object and everything it references must be Serializable. Otherwise writeObject throws
	 * NotSerializableException, an IOException, and the method returns null.
	 */
	public static byte[] object2Byte(Object object){
		try {
			ByteArrayOutputStream bos= new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);

			oos.writeObject(object);
			oos.flush();
			// The stream is closed before toByteArray so that all buffered serialization data is
			// already in bos.
			oos.close();
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads one object from the file at path, not from a byte array, and returns it as Object for
	 * the caller to cast.
	 */
	public static Object byte2Object(String path) {
		try {

			// The outer finally closes the file even when the ObjectInputStream constructor fails
			// on a bad stream header.
			FileInputStream in = new FileInputStream(path);
			try {
				ObjectInputStream s = new ObjectInputStream(in);
				// Expects a file written by ObjectOutputStream, such as the bytes from object2Byte.
				// Any failure, including a missing class, yields null, and the file is closed.
				Object object = s.readObject();
				s.close();
				return object;
			} finally {
				in.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("utils",e.toString());
		}

		return null;
	}
	public static Bitmap view2Bitmap(View view){
		// Uses the view's current size, so the view must already be laid out. A width or height of
		// 0 makes createBitmap throw IllegalArgumentException.
		Bitmap bitmap= Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Filling with white first makes transparent parts of the view come out white instead of
		// transparent.
		canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * 对象转json
	 * @param cofferData
	 * @return
	 */
	public static JSONObject objectToJson(CofferData cofferData){
		try{
			JSONObject json=new JSONObject();
			// putOpt leaves out null values, and JsonToObj reads any missing key as "".
			json.putOpt("coffeeName",cofferData.getCoffeeName());
			json.putOpt("coffeeAdr",cofferData.getCoffeeAdr());
			// The key is "galss", and JsonToObj reads the same spelling; both sides must change
			// together or glass values will not round-trip.
			json.putOpt("galss",cofferData.getGlass());
			json.putOpt("kettle",cofferData.getKettle());
			json.putOpt("temp",cofferData.getTemp());
			json.putOpt("time",cofferData.getTime());
			json.putOpt("ratio",cofferData.getRatio());
			json.putOpt("grind",cofferData.getGrind());
			json.putOpt("bean",cofferData.getBean());
			json.putOpt("totalTime",cofferData.getTotalTime());
			json.putOpt("perSecondTotal",cofferData.getPerSecondTotal());
			json.putOpt("perSecondAdd",cofferData.getPerSecondAdd());
			json.putOpt("water",cofferData.getWater());
			json.putOpt("saveTime",cofferData.getSaveTime());
			json.putOpt("weightTimeRecordJson",cofferData.getWeightTimeRecordJSon());
			return json;
		}catch (Exception e){

		}
		// Any exception during building, including a null cofferData, ends up here and gives null
		// without logging.
		return  null;
	}

	/**
	 * 转换为对象
	 * @param obj
	 * @return
	 */
	public static CofferData JsonToObj(JSONObject obj){
		// Every field is read with optString, so a missing key becomes "" and a non-string value,
		// such as a number, becomes its text form. A null obj throws NullPointerException.
		CofferData cof=new CofferData();
		cof.setCoffeeName(obj.optString("coffeeName"));
		cof.setCoffeeAdr(obj.optString("coffeeAdr"));
		// Reads the same "galss" key that objectToJson writes.
		cof.setGlass(obj.optString("galss"));
		cof.setKettle(obj.optString("kettle"));
		cof.setTemp(obj.optString("temp"));
		cof.setTime(obj.optString("time"));
		cof.setRatio(obj.optString("ratio"));
		cof.setGrind(obj.optString("grind"));
		cof.setBean(obj.optString("bean"));
		cof.setTotalTime(obj.optString("totalTime"));
		cof.setPerSecondTotal(obj.optString("perSecondTotal"));
		cof.setPerSecondAdd(obj.optString("perSecondAdd"));
		cof.setWater(obj.optString("water"));
		cof.setSaveTime(obj.optString("saveTime"));
		cof.setWeightTimeRecordJSon(obj.optString("weightTimeRecordJson"));
		return cof;
	}

	/**
	 * The share server's base address: the setting "server_url", by default the service's own.
	 */
	public static String getServerUrl(Context context) {
		return SharedPreferencesManager.getInstance(context).getStringValue("server_url", "http://203.0.113.10:8080");
	}

	public static String getAppVersionName(Context context) {
		// Stays "" if the package lookup throws, so callers always get a non-null string.
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			// Flag 0 asks for the basic package info only, which is enough to get versionName.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty versionName is turned into "".
			if ((versionName == null) || (versionName.length() <= 0)) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
}
