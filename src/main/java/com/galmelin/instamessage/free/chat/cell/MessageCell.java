/*
 * Displays one chat message by swapping in an item view chosen by the message's category.
 * bindMessage pauses every cached item, clears the cell, then reuses or creates the item for that
 * category. It binds the item and adds its view with a centering rule. itemCache keeps one item
 * per category for the life of the cell, so pauseItems and releaseItems reach every item it ever
 * made, while currentItem points at the one last bound.
 */
package com.galmelin.instamessage.free.chat.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.chat.ChatContext;
import com.galmelin.instamessage.free.chat.message.ChatMessage;

import java.util.HashMap;

public class MessageCell extends RelativeLayout {
	/** 所有MessageItem的缓存，key值为message的category */
	private HashMap<String, MessageItemView> itemCache = new HashMap<>();
	/** 显示的item */
	public MessageItemView currentItem;

	public MessageCell(Context context) {
		super(context);
		LayoutInflater msgInflater = LayoutInflater.from(getContext());
		msgInflater.inflate(R.layout.chat_message_cell, this);
	}

	public MessageCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater msgInflater = LayoutInflater.from(getContext());
		msgInflater.inflate(R.layout.chat_message_cell, this);
	}

	/**
	 * A null message returns before anything is paused or removed, so the old content stays. If
	 * creation throws, the cell is left empty and currentItem still points at the previous item.
	 */
	public void bindMessage(ChatContext chatContext, ChatMessage message, int protoID) {
		if(null == message){
			return;
		}

		pauseItems();
		removeAllViews();
		MessageItemView messageItemView = null;
		String category = message.getCategory();
		if (null != itemCache && itemCache.containsKey(category)) {
			messageItemView = itemCache.get(category);
		} else {
			try {
				// A failed create caches nothing, so the next bind of the same category tries
				// again.
				messageItemView = MessageItemView.create(category, chatContext, this);
				itemCache.put(category, messageItemView);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		if (null != messageItemView) {
			currentItem = messageItemView;
			messageItemView.bindMessage(message,protoID);

			View view = messageItemView.getView();
			addView(view);
			LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
			// Rules are added to the reused view's own params on each bind, but a category always
			// gets the same rule: Time is centered both ways, every other category only
			// vertically.
			if(message.getCategory().equals("Time")){
				layoutParams.addRule(CENTER_IN_PARENT);
			}else{
				layoutParams.addRule(CENTER_VERTICAL);
			}

		}
	}



	public void pauseItems() {

		for (HashMap.Entry<String, MessageItemView> entry : itemCache.entrySet()) {
			MessageItemView itemView = entry.getValue();
			if (null != itemView) {
				itemView.pause();
			}
		}
	}

	public void releaseItems() {
		for (HashMap.Entry<String, MessageItemView> entry : itemCache.entrySet()) {
			MessageItemView itemView = entry.getValue();
			if (null != itemView) {
				itemView.release();
			}
		}
	}

	/**
	 * Does nothing until a bind has succeeded.
	 */
	public void setItemPosition(int position) {
		if (currentItem != null) {
			currentItem.setItemPosition(position);
		}
	}
}
