package com.ralsadex.recipe.manager;

import com.ralsadex.base.http.IProviderCallback;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.recipe.app.AppApplication;
import com.ralsadex.recipe.app.AppConfig;
import com.ralsadex.recipe.event.MyUpdateEvent;
import com.ralsadex.recipe.protocol.HasNewDiscoverProtocol;
import com.ralsadex.recipe.protocol.HasNewMessageProtocol;

/**
 * Singleton tracking the unread message count, cached in AppConfig so it survives restarts, and
 * the ids used to poll for new messages and discoveries.
 */
public class MessagesManager {
	private int newMessageNum;
	private HasNewMessageProtocol mNewMessageProtocol;
	private HasNewDiscoverProtocol hasNewDiscoverProtocol;
	private int newDiscoverID;

	public static MessagesManager getInstance() {
		return SingleHolder._instance;
	}

	private static class SingleHolder {
		private static final MessagesManager _instance = new MessagesManager();
	}

	private MessagesManager() {
		newMessageNum = AppConfig.getAppConfig(
				AppApplication.getContext()).getNewMessage();
		// callback is a field initializer, and those run before the constructor body, so it is
		// non-null here.
		mNewMessageProtocol = new HasNewMessageProtocol(callback);
		hasNewDiscoverProtocol = new HasNewDiscoverProtocol();
	}
	IProviderCallback<Integer> callback = new IProviderCallback<Integer>()
	{
		@Override
		public void onSuccess(Integer messageNum) {
			updateNewMessage(messageNum);
		}
		@Override
		public void onFailed(int code, String msg, Object obj) {

		}
		@Override
		public void onCancel() {

		}
		
	};
	/**
	 * Updates memory and AppConfig, then publishes an event chosen by the new count.
	 */
	public void updateNewMessage(int msg) {
		setNewMessage(msg);
		AppConfig.getAppConfig(AppApplication.getContext()).setNewMessage(msg);
		notifyAllUpdate();
	}

	public void setNewMessage(int msg) {
		this.newMessageNum = msg;
	}

	public int getNewMessage() {
		return newMessageNum;
	}
	
	public void setMsgOffset(int id) {
		AppConfig.getAppConfig(AppApplication.getContext()).setMessageID(id);
	}

	public int getMsgOffset() {
		return AppConfig.getAppConfig(AppApplication.getContext()).getMessageID();
	}

	/**
	 * Polls only while logged in; the request starts from the stored message offset.
	 */
	public void checkNewMessage() {
		boolean isLogin = AccountManager.getInstance().isLogin();
		if (isLogin) {
			mNewMessageProtocol.id = getMsgOffset();
			mNewMessageProtocol.send();
		}
	}

	/**
	 * Polls whether or not logged in. newDiscoverID is not persisted and starts at 0.
	 */
	public void checkNewDiscovery() {
		hasNewDiscoverProtocol.id = getNewDiscoverID();
		hasNewDiscoverProtocol.send();
	}

	private void notifyAllUpdate() {
		MyUpdateEvent event = new MyUpdateEvent();
		// Zero gives MESSAGE_LEAVE; any other value, even a negative one, gives MESSAGE_COME.
		if (this.newMessageNum == 0) {
			event.updateType = MyUpdateEvent.MESSAGE_LEAVE;
		} else {
			event.updateType = MyUpdateEvent.MESSAGE_COME;
		}
		NotificationCenter.defaultCenter().publish(event);
	}

	public void setNewDiscoverID(int id) {
		this.newDiscoverID = id;
	}

	public int getNewDiscoverID() {
		return this.newDiscoverID;
	}
}
