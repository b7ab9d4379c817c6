/*
 * Collects pages of pictures from the getlikedphotos_paged script into the inherited dataArray and
 * records their ids in ids. Init sets the script name and request type and resets the paging
 * state. parseResponse appends each parsed page in server order. findNew merges a fresh batch at
 * the front and skips any picture whose id is already held.
 */
package Requests;

import android.content.Context;

import core.Core;

import data.PhotonArray;
import data.RequestParam;
import data.UPicture;
import data.XmlResponse;

import interfaces.BasePagedRequest;
import interfaces.BaseRequestData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class RequestLikedPhotoPaged extends BasePagedRequest {
	Context context;
	
	public RequestLikedPhotoPaged(){
	}
	@Override
    public void Init(ArrayList<RequestParam> prm) {
    	phpName = "getlikedphotos_paged";
		requestType = Core.REQUEST_LIKEDPHOTO_P;
		dataArray.clear();
		itemsCount = 0;
		curPage = 0;
		params.clear();
		// The caller's list is held by reference, not copied. With null, params stays as the
		// emptied list.
		if (prm != null)
			params = prm;
	}
	@Override
	public void findNew(BaseRequestData data) {
		PhotonArray<UPicture> pics = (PhotonArray<UPicture>)data;
		// drop pictures already known, remember the new ones
		for (Iterator<UPicture> it = pics.array.iterator(); it.hasNext(); ) {
			UPicture pic = it.next();
			if (ids.contains((int) pic.id)) {
				it.remove();
			} else
				ids.add((int) pic.id);
		}
		// Inserting at index 0 while walking backwards keeps the batch order. With [C,D] held and
		// new [A,B], B goes in first and then A, giving [A,B,C,D].
		for (int i = pics.array.size() - 1; i >= 0; i--) {
			dataArray.add(0, pics.array.get(i));
		}
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
			ArrayList<UPicture> pics = UPicture.ParsePhotos(based.requestType, based.answerData);
			for (UPicture pic : pics) {
				ids.add((int) pic.id);
				dataArray.add(pic);
			}
			return new PhotonArray<UPicture>(based.requestType, pics);
	}
	public class CustomComparator implements Comparator<UPicture> {
	    @Override
	    public int compare(UPicture o1, UPicture o2) {
	        // Orders by ascending time: for times 5 and 9 the result is -4, so the earlier picture
	        // comes first.
	        return (int) (o1.time - o2.time);
	    }
	}
}
