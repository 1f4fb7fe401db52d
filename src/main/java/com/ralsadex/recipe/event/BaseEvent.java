package com.ralsadex.recipe.event;

/**
 * Empty common supertype for the app's event classes; subclasses carry the data.
 */
public class BaseEvent {

}
