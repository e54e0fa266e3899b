/*
 * Maps plain Java objects to SQLite tables through reflection. Each class gets a table named after
 * its full class name with dots replaced by underscores, for example com.a.Cup becomes com_a_Cup,
 * holding an autoincrement _id column plus one untyped column per non-static declared field.
 * Tables are created lazily on first save, which is why onCreate and onUpgrade do nothing and the
 * schema version stays 1. Saving writes each field as its string form through replace. Reading
 * allocates instances without constructors and parses each column back by field type. Delete
 * matches the _id field, and clear empties a class's table.
 */
package com.vellenia.library.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.internal.UnsafeAllocator;
import com.vellenia.library.interfaces.IOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DBOpenHelper extends SQLiteOpenHelper implements IOpenHelper {

	public DBOpenHelper(Context context, String name) {
		super(context,name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	@Override
	public void save(Object o) {
		Class<?> cls = o.getClass();
		createTableIfNotExists(cls);
		SQLiteDatabase db = getWritableDatabase();
		save(o, cls, db);
	}

	@Override
	public void saveAll(Collection o) {
		// 集合为空时直接返回
		if (o.isEmpty()) {
			return;
		}
		SQLiteDatabase db = getWritableDatabase();
		// 以第一条数据为准
		createTableIfNotExists(o.iterator().next().getClass());
		// 开启事务
		db.beginTransaction();
		// SQLiteOpenHelper hands back its cached open database, so each save inside the loop runs
		// in this transaction. If any save throws, setTransactionSuccessful is skipped and
		// endTransaction rolls back every row.
		try {
			int count = 0;
			for (Object t : o) {
				// Each element is saved against its own class, and its table is checked again.
				save(t);
				count++;
			}
			Log.e("---save---",""+count);
			// 提交事务
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public <T> List<T> queryAll(Class<T> cls, String selectSql) {
		// Returns null rather than an empty list when nothing of this class was ever saved.
		if (!isTableExists(cls)) {
			return null;
		}
		SQLiteDatabase db = getReadableDatabase();
		// Reads every column and row with no filter or ordering.
		Cursor cursor = db.query(cls.getName().replaceAll("\\.", "_"), null, null, null,
				null, null, null);
		Log.e("----cursor----",cursor.toString());
		List<T> list = initList(cls, cursor);
		cursor.close();
		return list;
	}

	@Override
	public void delete(Object o) {
		SQLiteDatabase db = getWritableDatabase();
		delete(o,db);
	}

	private void delete(Object o,SQLiteDatabase db) {
		Field fieldId = getFieldId(o.getClass());
		if (fieldId != null) {
			fieldId.setAccessible(true);
			try {
				// Deletes rows whose _id equals the string form of the object's _id value. Classes
				// without an _id field delete nothing.
				db.delete(o.getClass().getName().replaceAll("\\.", "_"), fieldId.getName()
						+ " = ?", new String[] { fieldId.get(o).toString() });
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void clear(Class cls) {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause removes every row but keeps the table.
		db.delete(cls.getName().replaceAll("\\.", "_"),null,null);
	}

	private <T> List<T> initList(Class<T> c, Cursor cursor) {
		List<T> list = new ArrayList<T>();
		// Instances are created without running any constructor, so field initializers do not
		// apply and fields with no column stay zero or null.
		UnsafeAllocator unsafeAllocator = UnsafeAllocator.create();
		Log.e("------",""+cursor.getCount());
		while (cursor.moveToNext()) {
			Field field = null;
			boolean hasId;
			T t;
			try {
				t = unsafeAllocator.newInstance(c);
				hasId = true;
				Log.e("----cursorCount---",""+cursor.getColumnCount());
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// 类中没有 _id 字段时跳过第一列
					if(hasId&&getFieldId(c)==null){
						hasId = false;
						continue;
					}
					// Column names must match declared fields. A missing one throws
					// NoSuchFieldException and the whole row is dropped.
					field = c.getDeclaredField(cursor.getColumnName(i));
					Log.e("---columnName-----",cursor.getColumnName(i));
					Class<?> type = field.getType();
					Log.e("---type---",type.toString());
					field.setAccessible(true);
					String fieldValue;
					// Column 0 is reached only when the class has _id, and it is read as an
					// integer.
					if(i == 0){
						Log.e("--initList--->",""+cursor.getInt(0));
						fieldValue = ""+cursor.getInt(0);
					}else{
						Log.e("--initList--->",""+cursor.getString(i));
						fieldValue = cursor.getString(i);
					}
					Log.e("--initList--->",""+fieldValue);
					// 空列或保存为 "null" 的包装类型字段保持为 null
					if (fieldValue == null || ("null".equals(fieldValue) && !type.isPrimitive() && !type.equals(String.class))) {
						continue;
					}
					if (type.equals(Byte.class) || type.equals(byte.class)) {
						field.set(t, Byte.parseByte(fieldValue));
					} else if (type.equals(Short.class)
							|| type.equals(short.class)) {
						field.set(t, Short.parseShort(fieldValue));
					} else if (type.equals(Integer.class)
							|| type.equals(int.class)) {
						field.set(t, Integer.parseInt(fieldValue));
					} else if (type.equals(Long.class) || type.equals(long.class)) {
						field.set(t, Long.parseLong(fieldValue));
					} else if (type.equals(Float.class) || type.equals(float.class)) {
						field.set(t, Float.parseFloat(fieldValue));
					} else if (type.equals(Double.class)
							|| type.equals(double.class)) {
						field.set(t, Double.parseDouble(fieldValue));
					} else if (type.equals(Character.class)
							|| type.equals(char.class)) {
						field.set(t, fieldValue.charAt(0));
					} else if (type.equals(Boolean.class)
							|| type.equals(boolean.class)) {
						field.set(t, Boolean.parseBoolean(fieldValue));
					} else if (type.equals(String.class)) {
						field.set(t, fieldValue);
					}
				}
				list.add(t);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.e("--MyOpenHelper--->",""+list.size());
		return list;
	}

	private void save(Object t, Class<?> cls, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		Field fieldId = getFieldId(cls);
		for (Field field : cls.getDeclaredFields()) {
			// Because _id is never written, SQLite assigns a new one, so saving the same object
			// twice inserts two rows.
			if (field.equals(fieldId)) {
				continue;
			}
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod)) {
				continue;
			}
			field.setAccessible(true);
			try {
				Log.e("--field----",field.getName()+field.get(t));
				// Every value is stored as text through concatenation, for example int 5 as "5"
				// and null as "null".
				values.put(field.getName(), field.get(t)+"");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		db.replace(cls.getName().replaceAll("\\.", "_"), null, values);
	}
	
	private boolean isTableExists(Class<?> cls) {
		SQLiteDatabase db = getReadableDatabase();
		// Checks sqlite_master for a table with the derived name, which is passed as a bound
		// argument.
		Cursor cursor = db.query("sqlite_master", null, "type = 'table' and name = ?",
				new String[] { cls.getName().replaceAll("\\.", "_") }, null, null, null);
		int count = cursor.getCount();
		boolean isExists = count > 0 ? true : false;
		Log.e("----isExists-",""+isExists);
		cursor.close();
		return isExists;
	}
	
	private void createTableIfNotExists(Class<?> cls) {
		if (!isTableExists(cls)) {
			SQLiteDatabase db = getWritableDatabase();
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE IF NOT EXISTS ");
			builder.append(cls.getName().replaceAll("\\.", "_"));
			builder.append(" (");
			Field fieldId = getFieldId(cls);
			// Added even when the class has no _id field. initList relies on this when it skips
			// the first column.
			builder.append("_id Integer PRIMARY KEY AUTOINCREMENT,");
			for (Field field : cls.getDeclaredFields()) {
				if (field.equals(fieldId)) {
					continue;
				}
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod)) {
					continue;
				}
				builder.append(field.getName());
				builder.append(",");
			}
			// Removes the trailing comma. Fields a and b give "CREATE TABLE IF NOT EXISTS
			// com_a_Cup (_id Integer PRIMARY KEY AUTOINCREMENT,a,b)".
			builder.deleteCharAt(builder.length() - 1);
			builder.append(")");
			Log.e("test",builder.toString());
			db.execSQL(builder.toString());
		}
	}

	/**
	 * Returns null when the class itself declares no _id field. getDeclaredField ignores inherited
	 * fields.
	 */
	private Field getFieldId(Class<?> cls) {
		Field fieldId = null;
		try {
			fieldId = cls.getDeclaredField("_id");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return fieldId;
	}

}
