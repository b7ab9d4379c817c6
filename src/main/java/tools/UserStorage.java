/*
 * Caches user records by id and fills name, photo, like-count and upload-count views from them,
 * fetching a user the first time one of its fields is asked for. fillUserField fills a view at
 * once from the cache. Otherwise it queues the view under the user id and, unless a request for
 * that id is already pending, sends one RequestUserInfo. When the answer reaches onRequestOk, the
 * user is cached, every queued view for it is filled in order and the queue entry is removed.
 */
package tools;

import Requests.RequestUserInfo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import core.Core;

import data.ErrorResponse;
import data.PUser;

import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class UserStorage implements IRequestCallback {
	/**
	 * Views waiting per user id, in the order they were asked for.
	 */
	private HashMap<Integer, ArrayList<OperationInfo>> tasks;
	private HashMap<Integer, PUser> users;
	/**
	 * Ids with a request in flight; keeps repeated fills for one user down to a single request.
	 */
	private HashSet<Integer> waitResponse;
	
	public static final int USER_FIELD_NAME = 1;
	public static final int USER_FIELD_IMG = 2;
	public static final int USER_FIELD_LIKES = 3;
	public static final int USER_FIELD_UPLOADS = 4;
	
	private class OperationInfo {
		public int fieldType;
		public View widget;
		public Context contex;
		
		public OperationInfo(int type, View view, Context cont) {
			fieldType = type;
			widget = view;
			contex = cont;
		}
	}
	
    private UserStorage() {
    	tasks = new HashMap<Integer, ArrayList<OperationInfo>>();
    	users = new HashMap<Integer, PUser>();
    	waitResponse = new HashSet<Integer>();
     }

    public static UserStorage getInstance() {
   	 return SingletonHolder.instance;
    }
    
    /**
     * Changes only users already cached; an unknown id is ignored, and views already filled keep
     * their old value.
     */
    public void modifyUserPic(int userID, String path) {
    	if(users.containsKey(userID)) {
    		users.get(userID).photo = path;
    	}
    }
    
    public void modifyUser(int userID, PUser usr) {
    	if(users.containsKey(userID)) {
    		users.put(userID, usr);
    	}
    }
    
    /**
     * The widget must be a TextView for name, likes and uploads and an ImageView for the photo;
     * the photo is loaded only when its path is non-empty, and an unknown field type fills
     * nothing.
     */
    public void fillUserField(final int userID, int fieldType, View widget, Context cont) {
    	if(users.containsKey(userID)) {
    		switch(fieldType) {
    		case USER_FIELD_NAME:	
    			((TextView)widget).setText(users.get(userID).name);
    		break;
    		case USER_FIELD_IMG:
    			if(users.get(userID).photo.length() > 0)
    				ImageHelper.getInstance().setPicture((ImageView)widget, users.get(userID).photo, null, cont);
    		break;
    		case USER_FIELD_LIKES:
    			((TextView)widget).setText(String.valueOf(users.get(userID).likes_cnt));
    		break;
    		case USER_FIELD_UPLOADS:
    			((TextView)widget).setText(String.valueOf(users.get(userID).cnt));
    		break;
    		}
    		return;
    	}

    	// On failure the id leaves waitResponse, so the next fill asks for that user again and
    	// the queued views are filled with its answer.
    	if(!waitResponse.contains(userID)) {
    		RequestUserInfo ui = new RequestUserInfo();
    		ui.addOnOkCallback(this);
    		ui.addOnFailCallback(new IRequestCallback() {
    			@Override
    			public void onRequestOk(BaseRequestData data) {
    			}

    			@Override
    			public void onRequestFail(ErrorResponse badAnsw) {
    				waitResponse.remove(userID);
    			}

    			@Override
    			public void onNewItems(BaseRequestData data) {
    			}
    		});
    		ui.Request(userID);
    		waitResponse.add(userID);
    	}
    	// The view is queued even when no new request was sent; for example, three fills for user
    	// 7 before its answer arrives give one request and three queued views.
    	if(tasks.containsKey(userID)) {
    		tasks.get(userID).add(new OperationInfo(fieldType, widget, cont));
    	} else {
    		ArrayList<OperationInfo> arr = new ArrayList<OperationInfo>();
    		arr.add(new OperationInfo(fieldType, widget, cont));
    		tasks.put(userID, arr);
    	}
    }
    
	@Override
	public void onRequestOk(BaseRequestData data) {
	  // Only user-info responses are handled, and the answer is cached even when no view is
	  // waiting for it.
	  switch(data.requestType) {
	  		// user info response
	  		case Core.REQUEST_USER_INFO:
	  			PUser ui = (PUser)data;
	  			waitResponse.remove(ui.id);
	  			users.put(ui.id, ui);
	  			if(tasks.containsKey(ui.id)) {
	  				for(int i = 0;i < tasks.get(ui.id).size(); i++) {
	  					OperationInfo oi = tasks.get(ui.id).get(i);
	  					switch(oi.fieldType) {
	  			    		case USER_FIELD_NAME:	
	  			    			((TextView)oi.widget).setText(ui.name);
	  			    		break;
	  			    		case USER_FIELD_IMG:
	  			    			if(users.get(ui.id).photo.length() > 0)
	  			    				ImageHelper.getInstance().setPicture((ImageView)oi.widget, users.get(ui.id).photo, null, oi.contex);
	  			    		break;
	  			    		case USER_FIELD_LIKES:
	  			    			((TextView)oi.widget).setText(String.valueOf(ui.likes_cnt));
	  			    		break;
	  			    		case USER_FIELD_UPLOADS:
	  			    			((TextView)oi.widget).setText(String.valueOf(ui.cnt));
	  			    		break;
	  					}
	  				}
	  				// The queue is dropped after filling, so a later fill for this user is served
	  				// from the cache.
	  				tasks.remove(ui.id);
	  			}
	  		break;
	  }
	}

	@Override
	public void onRequestFail(ErrorResponse badAnsw) {
	}

	@Override
	public void onNewItems(BaseRequestData data) {

	}
	
	 private static class SingletonHolder {
		 private static final UserStorage instance = new UserStorage();
	 }
}
