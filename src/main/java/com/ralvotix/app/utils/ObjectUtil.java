/*
 * Writes two welfare reply beans to a caller-given path as whole Java-serialized objects and reads
 * them back the same way.
 */
package com.ralvotix.app.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.ralvotix.app.bean.WelfareMoney;
import com.ralvotix.app.bean.WelfareNews;

/**
 * Saves the welfare replies to files with Java serialization; get returns null when the file is
 * absent or unreadable.
 */
public class ObjectUtil {

	public static void saveWelfareExchangeRecordDataObjInFile(String path, WelfareNews data) {
		save(path, data);
	}

	public static WelfareNews getWelfareExchangeRecordDataObjInFile(String path) {
		// The cast sits outside get's try, so a file holding a different serializable type throws
		// ClassCastException here instead of returning null.
		return (WelfareNews) get(path);
	}

	public static void saveWelfareMoneyDataObjInFile(String path, WelfareMoney data) {
		save(path, data);
	}

	public static WelfareMoney getWelfareMoneyDataObjInFile(String path) {
		return (WelfareMoney) get(path);
	}

	/**
	 * Errors are printed and then dropped, so callers cannot tell whether the write happened; a
	 * later get returns null or whatever object the file held before.
	 */
	private static void save(String path, Object data) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(data);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Object get(String path) {
		try {
			// Any exception ends in the catch below, including a missing file, a truncated file or
			// a class that no longer matches the stored one.
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			Object data = in.readObject();
			in.close();
			return data;
		} catch (Exception e) {
			return null;
		}
	}
}
