/*
 * Locally built recipe with a name, description, serving count, duration, ingredient lists and
 * step lists. It is marked with @Table and @Column and is Serializable for Java serialization.
 * Ingredient names and their amounts are kept in parallel lists: mainFoods with mainFoodsNum, and
 * otherFoods with otherFoodsNum. Step image URIs and step descriptions are paired the same way.
 * Nothing here keeps the lengths of a pair equal, so callers must add to both lists together. An
 * instance initializer gives every new object a random uuid, the current creation time and empty
 * lists.
 */
package com.ralsadex.recipe.entity;

import com.ralsadex.framework.db.annotation.Column;
import com.ralsadex.framework.db.annotation.Id;
import com.ralsadex.framework.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

@Table(version = 2)
public class DetailRecipe implements Serializable {

	@Id(strategy = 3)
	private int dbId;

	@Column
	private int type;
	/**
	 * Fixed stream version for Java serialization; changing it makes instances serialized under
	 * the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 菜谱详情照片的uri地址
	 */
	@Column
	private String detailImagUri;

	/**
	 * 菜谱详情的名字
	 */
	@Column
	private String detailName;

	/**
	 * 菜谱详情的描述
	 */
	@Column
	private String describe;

	/**
	 * 菜谱详情的食用人数
	 */
	@Column
	private String eatNum;

	/**
	 * 菜谱的制作时长时长
	 */
	@Column
	private String productionDuration;
	
	/**
	 * 主要食品
	 */
	@Column
	private ArrayList<String> mainFoods;
	
	/**
	 * 主要食品的数量
	 */
	@Column
	private ArrayList<String> mainFoodsNum;

	/**
	 * 其他食品
	 */
	@Column
	private ArrayList<String> otherFoods;
	
	
	/**
	 * 其他食品的数量
	 */
	@Column
	private ArrayList<String> otherFoodsNum;
	
	/**
	 * 菜谱步骤图片的地址
	 */
	@Column
	private ArrayList<String> stepsUri;
	
	/**
	 * 菜谱步骤的描述
	 */
	@Column
	private ArrayList<String> stepsDescribe;

	@Column
	private long creatTime;

	@Column
	private String uuid;

	private boolean isCheck;

	{
		// Runs before the constructor body on each new instance. A deserialized Serializable
		// object skips this block and keeps the uuid and creation time from the stream.
		uuid = UUID.randomUUID().toString();
		creatTime = System.currentTimeMillis();
		// Starting with empty lists means the getters return non-null lists unless a setter has
		// been given null.
		mainFoods = new ArrayList<String>();
		mainFoodsNum = new ArrayList<String>();
		otherFoods = new ArrayList<String>();
		otherFoodsNum = new ArrayList<String>();
		stepsUri = new ArrayList<String>();
		stepsDescribe = new ArrayList<String>();
	}

	public DetailRecipe() {
	}

	/**
	 * 获取菜谱详情照片的uri地址
	 */
	public String getDetailImagUri() {
		return detailImagUri;
	}

	/**
	 * 设置菜谱详情照片的uri地址
	 */
	public void setDetailImagUri(String detailImagUri) {
		this.detailImagUri = detailImagUri;
	}

	public String getDetailName() {
		return detailName;
	}

	public void setDetailName(String detailName) {
		this.detailName = detailName;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getEatNum() {
		return eatNum;
	}

	public void setEatNum(String eatNum) {
		this.eatNum = eatNum;
	}

	public String getProductionDuration() {
		return productionDuration;
	}

	public void setProductionDuration(String productionDuration) {
		this.productionDuration = productionDuration;
	}

	public ArrayList<String> getMainFoods() {
		return mainFoods;
	}

	/**
	 * Stores the caller's list reference itself, so later changes the caller makes to that list
	 * show up here too; the other list setters behave the same way.
	 */
	public void setMainFoods(ArrayList<String> mainFoods) {
		this.mainFoods = mainFoods;
	}
	
	public ArrayList<String> getMainFoodsNum() {
	    return mainFoodsNum;
	}

	public void setMainFoodsNum(ArrayList<String> mainFoodsNum) {
	    this.mainFoodsNum = mainFoodsNum;
	}

	public ArrayList<String> getOtherFoods() {
		return otherFoods;
	}

	public void setOtherFoods(ArrayList<String> otherFoods) {
		this.otherFoods = otherFoods;
	}
	
	public ArrayList<String> getOtherFoodsNum() {
	    return otherFoodsNum;
	}

	public void setOtherFoodsNum(ArrayList<String> otherFoodsNum) {
	    this.otherFoodsNum = otherFoodsNum;
	}

	public ArrayList<String> getStepsUri() {
		return stepsUri;
	}

	public void setStepsUri(ArrayList<String> stepsUri) {
		this.stepsUri = stepsUri;
	}

	public ArrayList<String> getStepsDescribe() {
		return stepsDescribe;
	}

	public void setStepsDescribe(ArrayList<String> stepsDescribe) {
		this.stepsDescribe = stepsDescribe;
	}
	
    public String getUuid() {
        return uuid;
    }

    /**
     * Replaces the random uuid assigned by the initializer.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Has no matching setter; the value comes from the initializer or from deserialization.
     */
    public long getCreatTime() {
        return creatTime;
    }
    
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
