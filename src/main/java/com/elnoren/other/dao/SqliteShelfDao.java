/*
 * Stores each book's shelf entry (its classification, completed flag, sort order, protocol string
 * and timestamps) through a ContentResolver against provider URIs from ConstantModule. A shelf row
 * shares its _id (ssid/uuid) with the book record kept by BookDao. insert writes the book record
 * first and then the shelf row, and delete(String) removes both. Each URI comes in an "_S" form
 * and a plain form. Reads choose between them by comparing the mapper reference with
 * BOOK_SIMPLE_INFO_MAPPER, and writes use the "_S" form. The overloads that take a Context fill in
 * contentResolver, and for insert also bookDao, when injection has not set them.
 */
package com.elnoren.other.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.dao.BaseRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.other.util.ConstantModule;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.List;

import unnamed.ShelfBook;
import unnamed.StringUtils;

/**
 * Guice makes one instance of this DAO per injector.
 */
@Singleton
public class SqliteShelfDao extends BaseDao implements ShelfDao {

	@Inject
	protected ContentResolver contentResolver;
	
	@Inject
	BookDao bookDao;
	
	/**
	 * 书表部分字段
	 */
	public static final String[] BOOK_SIMPLE_INFO_COLS = {
		"t_shelf._id", 
		"completed",
		"classify"
		};
	
	/**
	 * Reads positions 0 to 3 of the cursor the provider returns, since queries pass a null
	 * projection. Position 3 is bookProtocol, which BOOK_SIMPLE_INFO_COLS does not list, so the
	 * mapping depends on the provider's column order.
	 */
	public static final RowMapper<ShelfBook> BOOK_SIMPLE_INFO_MAPPER = new BaseRowMapper<ShelfBook>() {
		public ShelfBook mapRow(Cursor cursor) throws SQLiteException {
			ShelfBook book = new ShelfBook();
			book.ssid = cursor.getString(0);
			book.completed = cursor.getInt(1);
			book.classify = cursor.getString(2);
			book.bookProtocol = cursor.getString(3);
			return book;
		}
	};
	
	/**
	 * 书表全部字段
	 */
	public static final String[] BOOK_INFO_COLS = {
		"t_shelf._id", 
		"title", 
		"author", 
		"bookType", 
		"bookPath", 
		"completed",
		"classify",
		"orderBy", 
		"bookProtocol", 
		"cover"};
	
	/**
	 * Positions follow the order of BOOK_INFO_COLS. newOrderBy and orderBy start out equal.
	 */
	public static final RowMapper<ShelfBook> BOOK_INFO_MAPPER = new BaseRowMapper<ShelfBook>() {
		public ShelfBook mapRow(Cursor cursor) throws SQLiteException {
			ShelfBook book = new ShelfBook();
			book.ssid = cursor.getString(0);
			book.title = cursor.getString(1);
			book.author = cursor.getString(2);
			book.bookType = cursor.getInt(3);
			book.bookPath = cursor.getString(4);
			book.completed = cursor.getInt(5);
			book.classify = cursor.getString(6);
			book.newOrderBy = book.orderBy = cursor.getInt(7);
			book.bookProtocol = cursor.getString(8);
			book.cover = cursor.getString(9);
			return book;
		}
	};

	@Override
	public boolean isExist(String ssid) {
		// String.valueOf on a null ssid gives "null", so the lookup then uses that path segment.
		// The result is true if at least one row comes back and false for a null cursor. The
		// finally block closes the cursor even when moveToNext throws.
		Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		try {
			return cursor == null ? false : cursor.moveToNext();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	@Override
	public boolean isExist(String ssid, Context context) {
		Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
		// Falls back to the given context's resolver when injection has not supplied one.
		if(null == contentResolver){
			contentResolver = context.getContentResolver();
		}
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		try {
			return cursor == null ? false : cursor.moveToNext();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public boolean insert(ShelfBook book) {
		// The book record is made first, then the shelf row. An orderBy of 0 becomes the current
		// maximum plus 1; for example, a maximum of 7 gives 8, which sorts first under "orderBy
		// desc". insertTime and updateTime share one timestamp. The method returns false only on
		// IllegalArgumentException, and other exceptions propagate.
		bookDao.insertIfNotExist(book);
		
		//插入书架表
		ContentValues values = new ContentValues();
		values.put("classify", book.classify);
		values.put("_id", book.ssid);
		values.put("completed", book.completed);
		values.put("bookProtocol", book.bookProtocol);
		if(book.orderBy == 0){	//默认orderby大的排前面
			values.put("orderBy", getMaxOrder()+1);
		}else{
			values.put("orderBy", book.orderBy);
		}
		long insertTime = System.currentTimeMillis();
		values.put("insertTime", insertTime);
		values.put("updateTime", insertTime);
		try {
			contentResolver.insert(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, values);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean insertShelfAddBook(ShelfBook book){
		// Works like insert, but keeps the caller's insertTime and updateTime instead of stamping
		// the current time.
		bookDao.insertIfNotExist(book);
		
		//插入书架表
		ContentValues values = new ContentValues();
		values.put("classify", book.classify);
		values.put("_id", book.ssid);
		values.put("completed", book.completed);
		values.put("bookProtocol", book.bookProtocol);
		if(book.orderBy == 0){	//默认orderby大的排前面
			values.put("orderBy", getMaxOrder()+1);
		}else{
			values.put("orderBy", book.orderBy);
		}
		values.put("insertTime", book.insertTime);
		values.put("updateTime", book.updateTime);
		try {
			contentResolver.insert(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, values);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
	@Override
	public boolean deleteAllShelfBooks() {
		//删除书表
		bookDao.deleteAllBooks();
		//删除书架表
		Integer count = contentResolver.delete(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, null, null);
		return count > 0;
	}
	@Override
	public boolean delete(String ssid){
		// Removes the book record before the shelf row. The return value reflects only the shelf
		// row.
		bookDao.delete(ssid);
		Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
		Integer count = contentResolver.delete(uri, null, null);
		return count > 0;
	}
	
	@Override
	public void updateClassify(String ssid, String uuid) {
		ContentValues values = new ContentValues();
		// Moves a single book into the classification uuid and stamps updateTime.
		values.put("classify", uuid);
		
		//记录更新时间
		long insertTime = System.currentTimeMillis();
		values.put("updateTime", insertTime);
		
		Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
		contentResolver.update(uri, values, null, null);
	}
	public void changeClassify(String oldUuid,String newUuid){
		ContentValues values = new ContentValues();
		values.put("classify", newUuid);
		long insertTime = System.currentTimeMillis();
		values.put("updateTime", insertTime);
		// Moves every shelf row in oldUuid to newUuid; for example, all rows with classify "a"
		// become "b".
		contentResolver.update(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, values, "classify=?", new String[]{oldUuid});
	}
	/**
	 * 更新完成状态到下载完成
	 * @param uuid
	 */
	public void updateCompletedFlag(String uuid){
		ContentValues values = new ContentValues();
		// Sets completed to 1 only; updateTime is left as it was.
		values.put("completed", 1);
		Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(uuid));
		contentResolver.update(uri, values, null, null);
	}

	/**
	 * 接建立Cursor，获得分类下的书结果集
	 * @param classifyId
	 * @param rowMapper
	 * @return
	 */
	@Override
	public List<ShelfBook> getBooksByClassify(String classifyId,
			RowMapper<ShelfBook> rowMapper) {
		//确定表
		Uri uri = rowMapper == BOOK_SIMPLE_INFO_MAPPER ? ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S : ConstantModule.ShlefProviderModel_ALL_BOOKS_URI;
		
		//返回结果集
		Cursor cursor = contentResolver.query(uri, null, "classify=?", new String[]{classifyId}, "orderBy desc");
		// The mapper is compared by reference, so only the BOOK_SIMPLE_INFO_MAPPER instance picks
		// the "_S" URI. Any other mapper, even one that behaves the same, gets the full URI.
		// Results are sorted with the highest orderBy first.
		return query(cursor, rowMapper);
	}
	
	/**
	 * 根据多个分类id获取书籍。
	 */
	public List<ShelfBook> getBooksInClassifies(String[] classifyIds, RowMapper<ShelfBook> rowMapper){
		Uri uri = rowMapper == BOOK_SIMPLE_INFO_MAPPER ? ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S : ConstantModule.ShlefProviderModel_ALL_BOOKS_URI;
		// one "?" per classify id, the ids are passed as selection arguments
		String[] placeholders = new String[classifyIds.length];
		// Builds one "?" per id; for example, {"a","b"} gives "classify in (?,?)". A null array
		// throws at .length.
		Arrays.fill(placeholders, "?");
		Cursor cursor = contentResolver.query(uri, null, "classify in (" + StringUtils.join(placeholders,",") + ")"  , classifyIds, "orderBy desc");
		return query(cursor, rowMapper);
	}
	
	/**
	 * 根据书籍id获取给定封装类型的书籍信息
	 */
	public ShelfBook get(String uuid, RowMapper<ShelfBook> rowMapper){
		// The URI is chosen by mapper identity in the same way as in the list queries, then the
		// uuid is appended as the path segment.
		Uri uri = rowMapper == BOOK_SIMPLE_INFO_MAPPER ? ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S : ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI;
		uri = Uri.withAppendedPath(uri, String.valueOf(uuid));
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		return get(cursor, rowMapper);
	}

	@Override
	public List<ShelfBook> getAllshelfbooks() {
		// Always uses the full URI and BOOK_INFO_MAPPER, and asks for no sort order.
		Cursor query = contentResolver.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI, null, null, null, null);
		return query(query, BOOK_INFO_MAPPER);
	}

	@Override
	public void updateCompletedFlag(String uuid, int completed) {
		ContentValues values = new ContentValues();
		// Stores whatever value the caller passes, unlike the single-argument overload, which
		// always writes 1.
		values.put("completed", completed);
		Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(uuid));
		contentResolver.update(uri, values, null, null);
	}

	@Override
	public void updateLastestTime(String uuid) {
		// The timestamp is stored as a decimal string, whereas the other writers put a long into
		// updateTime.
		String insertTime = new String(System.currentTimeMillis()+"");
		ContentValues values = new ContentValues();
		values.put("updateTime", insertTime);
		Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(uuid));
		contentResolver.update(uri, values, null, null);
	}

	@Override
	public void updateOrder(String uuid, int order) {
		ContentValues values = new ContentValues();
		// orderBy is written as a string and updateTime as a long.
		values.put("orderBy", order+"");
		long insertTime = System.currentTimeMillis();
		values.put("updateTime", insertTime);
		Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(uuid));  
		contentResolver.update(uri, values, null, null);
	}
	
	private int getMaxOrder(){
		String[] cols = {"max(orderBy)"};  
		 // Asks for the single aggregate column max(orderBy) over all shelf rows. A null cursor
		 // leaves the result at 0.
		 Cursor cursor = contentResolver.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, cols, null, null, null);
		 int maxOrder = 0;
		 if(cursor != null){
			 cursor.moveToFirst();
			 maxOrder = cursor.getInt(cursor.getColumnIndex("max(orderBy)"));
			 cursor.close();
		 }
		 return maxOrder;
	}

	@Override
	public boolean insert(ShelfBook book, Context context) {
		// Without injection, a new BookDaoImpl is created and the context-taking insertIfNotExist
		// is used. Otherwise the steps match insert(ShelfBook).
		if(null == bookDao){
			bookDao = new BookDaoImpl();
		}
		if(null == contentResolver){
			contentResolver = context.getContentResolver();
		}
		bookDao.insertIfNotExist(book, context);
		
		//插入书架表
		ContentValues values = new ContentValues();
		values.put("classify", book.classify);
		values.put("_id", book.ssid);
		values.put("completed", book.completed);
		values.put("bookProtocol", book.bookProtocol);
		if(book.orderBy == 0){	//默认orderby大的排前面
			values.put("orderBy", getMaxOrder()+1);
		}else{
			values.put("orderBy", book.orderBy);
		}
		long insertTime = System.currentTimeMillis();
		values.put("insertTime", insertTime);
		values.put("updateTime", insertTime);
		try {
			contentResolver.insert(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, values);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean delete(String uuid, Context context) {
		// Deletes only the shelf row; the book record is kept, unlike delete(String).
		if(null == contentResolver){
			contentResolver = context.getContentResolver();
		}
		Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(uuid));
		Integer count = contentResolver.delete(uri, null, null);
		return count > 0;
	}

	@Override
	public boolean updateBookProtocol(String uuid, String bookProtocol) {
		ContentValues values = new ContentValues();
		values.put("bookProtocol", bookProtocol);
		Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(uuid));  
		// Returns true when at least one row was changed.
		int update = contentResolver.update(uri, values, null, null);
		return update > 0;
	}

	public int update(Context context, String uuid, String bookProtocol, int completed) {
		ContentValues values = new ContentValues();
		values.put("bookProtocol", bookProtocol);
		values.put("completed", completed);
		Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, uuid);
		if(null == contentResolver){
			contentResolver = context.getContentResolver();
		}
		// Returns the raw number of rows changed. No updateTime is written here.
		int update = contentResolver.update(uri, values, null, null);
		return update;
	}
	
}
