/*
 * Empty abstract base type, extended by MsgCenterEntity, that declares no state or behavior.
 */
package com.ralsadex.recipe.entity;

public abstract class BaseEntity {

}
