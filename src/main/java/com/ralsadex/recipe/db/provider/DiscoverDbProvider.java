/*
 * Stores discover feed items with their comments and likes in three raw SQLite tables
 * (discover_info, comment, like) and reads them back as pages. Every public method takes a handle
 * from DatabaseHelper.getDB and passes it to DatabaseHelper.closeDB in its finally block, so no
 * handle is kept between calls; only the Context field is shared. insert and deletAll run inside a
 * transaction, while the single-row adds and deletes do not. Rows are written with positional
 * inserts but read back by column name, and findAll attaches each item's comments and likes
 * through findComment and findLike.
 */
package com.ralsadex.recipe.db.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralsadex.base.utils.StringUtils;
import com.ralsadex.recipe.db.DatabaseHelper;
import com.ralsadex.recipe.entity.CommentEntity;
import com.ralsadex.recipe.entity.DiscoverInfo;
import com.ralsadex.recipe.entity.LikeEntity;

import java.util.ArrayList;
import java.util.UUID;

public class DiscoverDbProvider {

	public static final String TABLE_NAME = "discover_info";
	/**
	 * Used only to obtain a database handle for each call.
	 */
	private Context mContext;

	public DiscoverDbProvider(Context context) {
		this.mContext = context;
	}

	/**
	 * Writes every item, then its comments and likes, in one transaction. If any insert throws,
	 * setTransactionSuccessful is not reached, endTransaction rolls all rows back and the
	 * exception reaches the caller; a null list commits nothing. Entities whose localId is empty
	 * get a random UUID assigned in place, so the caller's objects carry the generated ids
	 * afterwards.
	 */
	public void insert(ArrayList<DiscoverInfo> discovers) {
		SQLiteDatabase mDb = DatabaseHelper.getDB(mContext);
		try {

			mDb.beginTransaction();
			if (discovers != null) {
				for (DiscoverInfo discoverInfo : discovers) {
					System.out.println("++++++++DiscoverInfo+++++"
							+ discoverInfo.id);
					// The insert names no columns, so these 24 values must follow the column order
					// of discover_info, one per placeholder.
					Object[] discoverArgs = { discoverInfo.id, discoverInfo.isLike,
							discoverInfo.isCollect,
							discoverInfo.likeTotalCount,
							discoverInfo.commentTotalCount, discoverInfo.share,
							discoverInfo.account, discoverInfo.image,
							discoverInfo.name, discoverInfo.description,
							discoverInfo.img, discoverInfo.address,
							discoverInfo.longitude, discoverInfo.latitude,
							discoverInfo.recipeId, discoverInfo.type,
							discoverInfo.userType, discoverInfo.status,
							discoverInfo.createTime, discoverInfo.nickName,
							discoverInfo.recipeName, discoverInfo.thumbnail,
							discoverInfo.recipeType ,discoverInfo.videoId};
					mDb.execSQL(
							"insert into discover_info values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
							discoverArgs);
					// 插入评论
					if (discoverInfo.comment != null
							&& !(discoverInfo.comment.isEmpty())) {
						for (CommentEntity commentEntity : discoverInfo.comment) {
							// A generated localId lets deletCommont find the row later even when
							// its server id is 0.
							if(StringUtils.isEmpty(commentEntity.localId))
							{
								commentEntity.localId=UUID.randomUUID().toString();
							}
							System.out.println("++++++++commentEntity+++++"
									+ commentEntity.id);
							// Ten values in the comment table's column order, matching the ten
							// placeholders below.
							Object[] commentArgs = { commentEntity.id,
									commentEntity.parentCommentId,
									commentEntity.image, commentEntity.account,
									commentEntity.content,
									commentEntity.createTime,
									commentEntity.status,
									commentEntity.correlationId,
									commentEntity.nickName,commentEntity.localId };
							mDb.execSQL(
									"insert into  comment values(?,?,?,?,?,?,?,?,?,?);",
									commentArgs);
						}
					}

					// 插入点赞
					if (discoverInfo.like != null
							&& !(discoverInfo.like.isEmpty())) {
						for (LikeEntity likeEntity : discoverInfo.like) {
							if(StringUtils.isEmpty(likeEntity.localId))
							{
								likeEntity.localId=UUID.randomUUID().toString();
							}
							System.out.println("++++++++likeEntity+++++"
									+ likeEntity.id);
							// Eight values in the like table's column order, matching the eight
							// placeholders below.
							Object[] likeArgs = { likeEntity.id, likeEntity.image,
									likeEntity.account, likeEntity.createTime,
									likeEntity.status,
									likeEntity.correlationId,
									likeEntity.nickName ,likeEntity.localId};
							mDb.execSQL(
									"insert into  like values(?,?,?,?,?,?,?,?);",
									likeArgs);
						}
					}
				}
				// Reached only when the list is non-null and every insert succeeded.
				mDb.setTransactionSuccessful();
			}
		} finally {
			// Runs on every path; without the success mark the transaction rolls back.
			mDb.endTransaction();
			DatabaseHelper.closeDB(mDb);
		}
	}
	/**
	 * Inserts one comment outside any transaction. Unlike insert, it does not fill in an empty
	 * localId, so the caller must set one if the row is to be deletable by localId.
	 */
	public void addComment(CommentEntity commentEntity) {
		SQLiteDatabase mDb = DatabaseHelper.getDB(mContext);
		try {
		Object[] commentArgs = { commentEntity.id,
				commentEntity.parentCommentId,
				commentEntity.image, commentEntity.account,
				commentEntity.content,
				commentEntity.createTime,
				commentEntity.status,
				commentEntity.correlationId,
				commentEntity.nickName,commentEntity.localId};
		mDb.execSQL(
				"insert into  comment values(?,?,?,?,?,?,?,?,?,?);",
				commentArgs);
		} finally {
			DatabaseHelper.closeDB(mDb);
		}
	}
	/**
	 * Same as addComment for the like table, with eight columns in that table's order.
	 */
	public void addLike(LikeEntity likeEntity) {
		SQLiteDatabase mDb = DatabaseHelper.getDB(mContext);
		try {
		Object[] likeArgs = { likeEntity.id, likeEntity.image,
				likeEntity.account, likeEntity.createTime,
				likeEntity.status,
				likeEntity.correlationId,
				likeEntity.nickName,likeEntity.localId };
		mDb.execSQL(
				"insert into  like values(?,?,?,?,?,?,?,?);",
				likeArgs);
		} finally {
			DatabaseHelper.closeDB(mDb);
		}
	}

	/**
	 * Clears comments and likes before discover items, all in one transaction. An exception is
	 * printed and swallowed, and because the success mark is then skipped, endTransaction restores
	 * all three tables.
	 */
	public void deletAll() {
		SQLiteDatabase mDb = DatabaseHelper.getDB(mContext);
		try {

			mDb.beginTransaction();
			mDb.execSQL("delete from comment");
			mDb.execSQL("delete from like");
			mDb.execSQL("delete from " + TABLE_NAME);
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
			DatabaseHelper.closeDB(mDb);
		}
	}
	public void deletCommont(int commontId,String localId) {
		SQLiteDatabase mDb = DatabaseHelper.getDB(mContext);
		try {
			// The id <> 0 guard means an id of 0 never matches, so deletCommont(0, "x") removes
			// only rows whose localId is "x", while deletCommont(15, "x") also removes the row
			// with id 15. A null localId binds SQL NULL, and localId = NULL is never true, so then
			// only the id branch can match. Failures are printed and swallowed.
			mDb.execSQL("delete from comment where (id =? and id <> 0) or localId=?", new Object[] { commontId, localId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseHelper.closeDB(mDb);
		}
	}
	public void deletLike(int likeId,String localId) {
		SQLiteDatabase mDb = DatabaseHelper.getDB(mContext);
		try {
			// Same matching rule as deletCommont, applied to the like table.
			mDb.execSQL("delete from like where (id =? and id <> 0) or localId=?", new Object[] { likeId, localId });

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DatabaseHelper.closeDB(mDb);
		}
	}
	/**
	 * Returns the page of size items that starts at item spNumber, newest createTime first, each
	 * with its own comments and likes attached. Any exception yields null, not a partial list.
	 */
	public ArrayList<DiscoverInfo> findAll(int spNumber, int size) {
		SQLiteDatabase mDb = DatabaseHelper.getDB(mContext);
		ArrayList<DiscoverInfo> discoverInfos = new ArrayList<DiscoverInfo>();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ");
			sql.append(TABLE_NAME);
			sql.append(" s");
			sql.append(" order by s.createTime desc limit ? offset ?");
			// limit takes size and offset takes spNumber, so findAll(20, 10) skips the 20 newest
			// rows and returns up to the next 10.
			Cursor c = mDb.rawQuery(sql.toString(), new String[] { String.valueOf(size), String.valueOf(spNumber) });
			while (c.moveToNext()) {
				// Each row triggers two more queries, each with its own getDB and closeDB pair, so
				// a page of 10 items runs 21 queries.
				DiscoverInfo discoverInfo = parseEntity(c);
				// findComment returns null on failure, and that null is stored as it is; the same
				// holds for findLike on the next line.
				discoverInfo.comment=findComment(discoverInfo.id);
				discoverInfo.like=findLike(discoverInfo.id);
				discoverInfos.add(discoverInfo);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DatabaseHelper.closeDB(mDb);
		}
		return discoverInfos;
	}
	/**
	 * Returns the likes whose correlationId equals the given item id, newest createTime first. The
	 * list is empty when there are none, and the result is null on any exception.
	 */
	public ArrayList<LikeEntity> findLike(int correlationId) {
		SQLiteDatabase mDb = DatabaseHelper.getDB(mContext);
		ArrayList<LikeEntity> likeEntities = new ArrayList<LikeEntity>();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ");
			sql.append("like");
			sql.append(" s");
			// correlationId is an int, so it is concatenated into the SQL text instead of bound;
			// accordingly, no bind arguments are passed below.
			sql.append(" where s.correlationId =" + correlationId + "");
			sql.append(" order by s.createTime desc");
			Cursor c = mDb.rawQuery(sql.toString(), new String[] {});
			while (c.moveToNext()) {
				LikeEntity likeEntity = parseLike(c);
				likeEntities.add(likeEntity);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DatabaseHelper.closeDB(mDb);
		}
		return likeEntities;
	}
	/**
	 * Returns the comments of one item, with the same query shape, ordering and null-on-failure
	 * rule as findLike.
	 */
	public ArrayList<CommentEntity> findComment(int correlationId) {
		SQLiteDatabase mDb = DatabaseHelper.getDB(mContext);
		ArrayList<CommentEntity> commentEntities = new ArrayList<CommentEntity>();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("select * from ");
			sql.append("comment");
			sql.append(" s");
			sql.append(" where s.correlationId =" + correlationId + "");
			sql.append(" order by s.createTime desc");
			Cursor c = mDb.rawQuery(sql.toString(), new String[] {});
			while (c.moveToNext()) {
				commentEntities.add(parseComment(c));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DatabaseHelper.closeDB(mDb);
		}
		return commentEntities;
	}

	/**
	 * Reads columns by name, so the table's column order does not matter here, unlike the
	 * positional inserts.
	 */
	private CommentEntity parseComment(Cursor c) {
		CommentEntity commentEntity = new CommentEntity();
		commentEntity.id = c.getInt(c.getColumnIndex("id"));
		commentEntity.account = c.getString(c.getColumnIndex("account"));
		commentEntity.image = c.getString(c.getColumnIndex("image"));
		commentEntity.status = c.getInt(c.getColumnIndex("status"));
		commentEntity.createTime = c.getLong(c.getColumnIndex("createTime"));
		commentEntity.correlationId = c.getString(c
				.getColumnIndex("correlationId"));
		commentEntity.nickName = c.getString(c.getColumnIndex("nickName"));
		commentEntity.content = c.getString(c.getColumnIndex("content"));
		commentEntity.localId=c.getString(c.getColumnIndex("localId"));
		return commentEntity;
	}

	/**
	 * Mirrors parseComment, except that createTime is read as a String here while comments read it
	 * as a long.
	 */
	private LikeEntity parseLike(Cursor c) {
		LikeEntity likeEntity = new LikeEntity();
		likeEntity.id = c.getInt(c.getColumnIndex("id"));
		likeEntity.account = c.getString(c.getColumnIndex("account"));
		likeEntity.image = c.getString(c.getColumnIndex("image"));
		likeEntity.status = c.getInt(c.getColumnIndex("status"));
		likeEntity.createTime = c.getString(c.getColumnIndex("createTime"));
		likeEntity.correlationId = c.getString(c.getColumnIndex("correlationId"));
		likeEntity.nickName = c.getString(c.getColumnIndex("nickName"));
		likeEntity.localId=c.getString(c.getColumnIndex("localId"));
		return likeEntity;
	}

	/**
	 * Maps one discover_info row; the comment and like lists stay unset until findAll fills them.
	 */
	private DiscoverInfo parseEntity(Cursor c) {
		DiscoverInfo item = new DiscoverInfo();
		item.id = c.getInt(c.getColumnIndex("id"));
		item.isLike = c.getInt(c.getColumnIndex("isLike"));
		item.isCollect = c.getInt(c.getColumnIndex("isCollect"));
		item.likeTotalCount = c.getInt(c.getColumnIndex("likeTotalCount"));
		item.commentTotalCount = c.getInt(c
				.getColumnIndex("commentTotalCount"));
		item.share = c.getString(c.getColumnIndex("share"));
		item.account = c.getString(c.getColumnIndex("account"));
		item.image = c.getString(c.getColumnIndex("image"));
		item.name = c.getString(c.getColumnIndex("name"));
		item.description = c.getString(c.getColumnIndex("description"));
		item.img = c.getString(c.getColumnIndex("img"));
		item.address = c.getString(c.getColumnIndex("address"));
		item.longitude = c.getDouble(c.getColumnIndex("longitude"));
		item.latitude = c.getDouble(c.getColumnIndex("latitude"));
		item.recipeId = c.getString(c.getColumnIndex("recipeId"));
		item.type = c.getInt(c.getColumnIndex("type"));
		item.userType = c.getInt(c.getColumnIndex("userType"));
		item.status = c.getInt(c.getColumnIndex("status"));
		item.createTime = c.getString(c.getColumnIndex("createTime"));
		item.nickName = c.getString(c.getColumnIndex("nickName"));
		item.recipeName = c.getString(c.getColumnIndex("recipeName"));
		item.thumbnail = c.getString(c.getColumnIndex("thumbnail"));
		item.recipeType = c.getInt(c.getColumnIndex("recipeType"));
		item.videoId = c.getInt(c.getColumnIndex("videoId"));
		return item;
	}


}
