/*
 * Persistence contract: save objects, list all of a class, delete one, clear a class.
 */
package com.vellenia.library.interfaces;

import java.util.Collection;
import java.util.List;

public interface IOpenHelper{

	void save(Object o);
	
	void saveAll(Collection o);
	
	<T> List<T> queryAll(Class<T> cls,String selectSql);
	
	void delete(Object o);
	
	void clear(Class cls);
}
