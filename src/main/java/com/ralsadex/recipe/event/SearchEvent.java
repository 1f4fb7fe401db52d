package com.ralsadex.recipe.event;

/**
 * Carries a search query; searchType defaults to SEARCH_EVENT_ALL, the only type defined.
 */
public class SearchEvent extends BaseEvent {

	public static final int SEARCH_EVENT_ALL = 0;
	public int searchType = SEARCH_EVENT_ALL;
	public String searchText;

}
