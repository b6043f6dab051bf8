/*
 * Payloads for push notifications and the news feed: a response holding a list of NewsFeeds, a
 * request and a response for one detail message by id, and a request registering a replacement
 * push token. Both response types extend the responses Data class and expose a Type for parsing
 * them inside a MainResponse. The outer class is final and only groups these nested types.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.model.xmpp.responses.Data;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class RestPushNotification {

	public static class ResponseGetNewsFeeds extends Data<NewsFeeds> {
		/**
		 * Held in this subclass and not passed to the Data<NewsFeeds> superclass constructor.
		 */
		private ArrayList<NewsFeeds> newsFeeds;

		public ResponseGetNewsFeeds(ArrayList<NewsFeeds> newsFeeds) {
			super();
			this.newsFeeds = newsFeeds;
		}

		
		public ArrayList<NewsFeeds> getNewsFeeds() {
			return newsFeeds;
		}

		public void setNewsFeeds(ArrayList<NewsFeeds> newsFeeds) {
			this.newsFeeds = newsFeeds;
		}
		
		
		public static Type getResponseType() {
			Type type = new TypeToken<MainResponse<ResponseGetNewsFeeds>>() {
			}.getType();
			return type;
		}
	}

	public static class RequestGetDetailMsg extends com.fenvedex.saaspass.model.xmpp.requests.Data {
		private Long detailMessageId;

		public RequestGetDetailMsg(Long detailMessageId) {
			super();
			this.detailMessageId = detailMessageId;
		}

		/**
		 * Declared final, so subclasses cannot change how the id is read or written.
		 */
		public final Long getDetailMessageId() {
			return detailMessageId;
		}

		public final void setDetailMessageId(Long detailMessageId) {
			this.detailMessageId = detailMessageId;
		}

	}
	
	public static class ResponseGetDetailMsg extends Data<ResponseGetDetailMsg> {
		private Long detailMessageId;
		private String detailMessage;
		private String createdOn;
		/**
		 * Passes data, update and status straight to the Data constructor and keeps the detail id,
		 * the message text and createdOn itself; createdOn stays text, with no date parsing.
		 */
		public ResponseGetDetailMsg(List<ResponseGetDetailMsg> data, List<RestUpdate> update, Boolean status, Long detailMessageId,
				String detailMessage, String createdOn) {
			super(data, update, status);
			this.detailMessageId = detailMessageId;
			this.detailMessage = detailMessage;
			this.createdOn = createdOn;
		}
		
		public Long getDetailMessageId() {
			return detailMessageId;
		}
		
		public String getDetailMessage() {
			return detailMessage;
		}
		
		public String getCreatedOn() {
			return createdOn;
		}
		
		
		public static Type getResponseType() {
			Type type = new TypeToken<MainResponse<ResponseGetDetailMsg>>() {
			}.getType();
			return type;
		}
	}

	public static class RequestRegistration extends com.fenvedex.saaspass.model.xmpp.requests.Data {

		/**
		 * The existing token and the one replacing it; neither has accessors.
		 */
		private String pushNotificationTokenId;
		private String newPushNotificationTokenId;

		public RequestRegistration(String pushNotificationTokenId,
				String newPushNotificationTokenId) {
			super();
			this.pushNotificationTokenId = pushNotificationTokenId;
			this.newPushNotificationTokenId = newPushNotificationTokenId;
		}

	}

}
