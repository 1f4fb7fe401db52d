/*
 * Empty class with no fields or methods.
 */
package com.ralsadex.recipe.entity;

public class MenuDetailComEntity {
}
