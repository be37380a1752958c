/*
 * Hands out a list of ids in fixed-size pages by removing them from the front of the list it was
 * given, so the caller's own list is consumed.
 */
package com.ixtarel.clubfour.classes;

import java.util.ArrayList;
import java.util.List;

public class FCPagination {

	private List<Object>	arrayIds = new ArrayList<>();
	private int				pagination;
	private boolean			reachedEnd = false;

	public FCPagination(List<Object> arrayIds, int pagination){
		this.arrayIds = arrayIds;
		this.pagination = pagination;
		// The first page is dropped at construction, so the first next() returns the second page;
		// for example ids a to e with pagination 2 yield [c,d], then [e], then [].
		syncArray();
	}

	private void syncArray(){
		int skipCount = arrayIds.size();
		skipCount = skipCount >= this.pagination ? this.pagination : skipCount;
		for(int i = 0 ; i < skipCount ; i++){
			arrayIds.remove(0);
		}
	}

	public List<Object> next(){
		List<Object> ids = new ArrayList<>();
		if(reachedEnd || arrayIds.size() == 0) return ids;
		for(int i = 0 ; i < this.pagination ; i++){
			if(arrayIds.size() <= 0){
				reachedEnd = true;
				break;
			}
			ids.add(arrayIds.remove(0));
		}
		return ids;
	}
}
