/*
 * Stores update details as a table row at version 2, keyed by versionCode as the @Id, and extends
 * BaseEntity.
 */
package com.ralsadex.recipe.entity;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

@Table(version = 2)
public class UpdateEntity extends BaseEntity {
	@Id(strategy = 3)
	public int versionCode;
	@Column
	public String versionName;
	@Column
	public int forceUpdate;
	@Column
	public String downloadUrl;
	@Column
	public String updateInfo;

	@Override
	public String toString() {
		// Builds name:value pairs separated by single spaces with no space after the last pair,
		// for example versionCode:12 versionName:1.2 forceUpdate:0 downloadUrl:null
		// updateInfo:null.
		StringBuilder sb = new StringBuilder();
		sb.append("versionCode").append(":").append(versionCode).append(" ");
		sb.append("versionName").append(":").append(versionName).append(" ");
		sb.append("forceUpdate").append(":").append(forceUpdate).append(" ");
		sb.append("downloadUrl").append(":").append(downloadUrl).append(" ");
		sb.append("updateInfo").append(":").append(updateInfo);
		return sb.toString();
	}
}
