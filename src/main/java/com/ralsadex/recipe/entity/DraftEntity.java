/*
 * A persisted draft-list entry with private fields. They are filled by the five-argument
 * constructor and read through getters; the no-argument constructor leaves them at their defaults.
 * Only isCheck can change after construction.
 */
package com.ralsadex.recipe.entity;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

/**
 * Index row of a draft. uuid points at the recipe draft (type 0) or the simple draft (type 1);
 * isCheck is only the list's selection and is not stored.
 */
@Table(version = 2)
public class DraftEntity {

	@Id(strategy = 3)
	private int dbId;

	@Column
	private String uuid;

	@Column
	private int type;

	/**
	 * Holds whatever long the caller passed; nothing here sets or checks it.
	 */
	@Column
	private long creatTime;

	@Column
	private String title;

	@Column
	private String describe;

	/**
	 * Starts false in every new object, since it is never written to the table.
	 */
	private boolean isCheck;

	public DraftEntity() {
	}

	public DraftEntity(String uuid, int type, long creatTime, String title, String describe) {
		this.uuid = uuid;
		this.type = type;
		this.creatTime = creatTime;
		this.title = title;
		this.describe = describe;
	}

	public String getUuid() {
		return uuid;
	}

	public int getType() {
		return type;
	}

	public long getCreatTime() {
		return creatTime;
	}

	public String getTitle() {
		return title;
	}

	public String getDescribe() {
		return describe;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
