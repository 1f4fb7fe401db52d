/*
 * Entity for a simple recipe that shares pictures, stored as a row of a table through the
 * framework's @Table, @Id and @Column annotations. An instance initializer gives every new object
 * its identity and creation time, and setters fill in the rest. Only fields marked @Column become
 * columns, so isCheck is kept in memory alone. Because the class is Serializable, a whole recipe,
 * including its list of picture paths, can be handed on in serialized form.
 */
package com.ralsadex.recipe.entity;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 简单菜谱（晒图）的数据，也是草稿表的一行。
 */
@Table(version = 2)
public class SimpleDetailRecipe implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id(strategy = 3)
	private int dbId;

	/**
	 * Identifies the recipe apart from dbId; it is random on creation but can be replaced through
	 * setUuid, for example with a value read back from storage.
	 */
	@Column
	private String uuid;

	/**
	 * Set once at construction, like DetailRecipe.
	 */
	@Column
	private long creatTime;

	@Column
	private String name;

	@Column
	private String description;

	/**
	 * 本地图片路径
	 */
	@Column
	private ArrayList<String> paths;

	/**
	 * Place name, kept in its own column beside the numeric coordinates below.
	 */
	@Column
	private String location;

	/**
	 * Boxed Double rather than double, so a recipe without a position holds null instead of 0.0.
	 */
	@Column
	private Double latitude;

	@Column
	private Double longitude;

	/**
	 * Recipe id and type are kept as given; their meaning is set by the code that fills them in.
	 */
	@Column
	private String recipeId;

	@Column
	private int type;

	@Column
	private String correlationAccount;

	private boolean isCheck;

	{
		// Same defaults as DetailRecipe: a fresh uuid, the creation time and an empty list.
		uuid = UUID.randomUUID().toString();
		// Milliseconds since the epoch, taken when the object is built; this class has no setter
		// for it.
		creatTime = System.currentTimeMillis();
		// Starts non-null, so getPaths can be appended to at once unless setPaths later puts null
		// here.
		paths = new ArrayList<String>();
	}

	public SimpleDetailRecipe() {
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getCreatTime() {
		return creatTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the list itself, not a copy, so changes the caller makes show up in this recipe.
	 */
	public ArrayList<String> getPaths() {
		return paths;
	}

	public void setPaths(ArrayList<String> paths) {
		this.paths = paths;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getRecipeId() {
		return recipeId;
	}

	public void setRecipeId(String recipeId) {
		this.recipeId = recipeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCorrelationAccount() {
		return correlationAccount;
	}

	public void setCorrelationAccount(String correlationAccount) {
		this.correlationAccount = correlationAccount;
	}

	public boolean isCheck() {
		return isCheck;
	}
}
