/*
 * Renders a chat conversation as list rows, where each row is inflated from row_chat and holds
 * both a sender layout and a receiver layout, only one of which is shown. getView compares each
 * message's sender with the current user's id to pick the side, then dispatches on the type string
 * "message", "image" or "voice" to fill the content, and finally shows or hides the timestamp by
 * comparing the message with the one before it. The message list is held by reference. resetData
 * and both insertDataInEnd overloads replace or mutate it, then call refresh, which calls
 * notifyDataSetChanged so the list view re-queries getCount and getView. getFirstTime and
 * getLastTime give the timestamps at both ends of the list, returning 0 when it is empty.
 */
package com.chat.ourtownchat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.module.ChatMessage;
import com.chat.ourtownchat.util.AccountUtil;
import com.chat.ourtownchat.util.DateUtil;
import com.calvemex.estate.R;
import com.calvemex.estate.app.DConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so the caller and this adapter see the same list; it may be
	 * null, and getCount, getItem, the time getters and both insert methods check for that.
	 */
	private List<SocketMessage> list;
	private Context context;
	/**
	 * Passed unchanged to every VoicePlayClickListener this adapter creates.
	 */
	private String username;
	private LayoutInflater inflater;
	/**
	 * Set by casting the constructor's context, so that context must be an Activity or the
	 * constructor throws ClassCastException.
	 */
	private Activity activity;

	/**
	 * Avatar options: the default_avatar drawable is shown while loading, for an empty URI and on
	 * failure, with memory and disc caching.
	 */
	DisplayImageOptions options;
	/**
	 * Options for message pictures: unlike the avatar options, they set no placeholder drawable
	 * for loading, empty URI or failure.
	 */
	DisplayImageOptions imageoptions;

	/**
	 * Leaves every field null; getCount then reports 0, and an insertDataInEnd call creates or
	 * adopts a list.
	 */
	public MessageAdapter() {
	}

	public MessageAdapter(Context context, List<SocketMessage> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		activity = (Activity) context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

		imageoptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(null).showImageForEmptyUri(null)
				.showImageOnFail(null).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
	}

	/**
	 * 重新填充消息列表
	 * 
	 * @param list
	 */
	public void resetData(List<SocketMessage> list) {
		// The new list replaces the old one by reference, and refresh redraws the rows from it.
		this.list = list;
		refresh();
	}

	/**
	 * 获取最后一条消息的时间，列表为空时返回 0
	 */
	public long getLastTime() {
		// For messages stamped 100 and 250 in list order, this returns 250 and getFirstTime
		// returns 100; a null or empty list gives 0.
		long result = 0;
		if (list != null && list.size() > 0) {
			SocketMessage message = list.get(list.size() - 1);
			result = message.getTimestamp();
		}
		return result;
	}

	/**
	 * 获取第一条消息的时间，列表为空时返回 0
	 */
	public long getFirstTime() {
		long result = 0;
		if (list != null && list.size() > 0) {
			SocketMessage message = list.get(0);
			result = message.getTimestamp();
		}
		return result;
	}

	/**
	 * 插入数据（新消息）
	 * 
	 * @param insertEnd
	 *            true 最后，false最前
	 * @param message
	 */
	public void insertDataInEnd(boolean insertEnd, SocketMessage message) {
		// Both branches mutate the shared list in place, so the caller's list changes too.
		if (list != null) {
			if (insertEnd) {
				list.add(message);
			} else {
				// Prepending shifts every existing position by one, which changes which message
				// counts as "previous" in the timestamp check in getView.
				list.add(0, message);
			}

		} else {
			// With no list yet, a fresh ArrayList is created, so insertEnd has no effect on where
			// the single message lands.
			list = new ArrayList<SocketMessage>();
			list.add(message);
		}
		refresh();
	}

	/**
	 * 插入数据（新消息）
	 * 
	 * @param insertEnd
	 *            true 最后，false最前
	 * @param messageList
	 */
	public void insertDataInEnd(boolean insertEnd,
			List<SocketMessage> messageList) {
		if (list != null) {
			if (insertEnd) {
				list.addAll(messageList);
			} else {
				list.addAll(0, messageList);
			}
		} else {
			// With no list yet, the passed list itself becomes the adapter's list, so later
			// inserts also modify the caller's list; a null messageList leaves the adapter empty.
			list = messageList;
		}
		refresh();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public void refresh() {
		// Must be called after any change to list so the list view re-reads getCount and re-binds
		// visible rows.
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when messages are prepended.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No null check is needed here because getView is only asked for positions below getCount.
		SocketMessage item = (SocketMessage) getItem(position);
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the costly findViewById
		// lookups happen only once per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_chat, parent, false);
			holder.receiverlayout = (LinearLayout) convertView
					.findViewById(R.id.receiverlayout);
			holder.receiverlayout_timestamp = (TextView) convertView
					.findViewById(R.id.receiverlayout_timestamp);
			holder.receiverlayout_userhead = (ImageView) convertView
					.findViewById(R.id.receiverlayout_userhead);
			holder.receiverlayout_chatcontent = (TextView) convertView
					.findViewById(R.id.receiverlayout_chatcontent);
			holder.receiverlayout_pic_layout = (RelativeLayout) convertView
					.findViewById(R.id.receiverlayout_pic_layout);
			holder.receiverlayout_sendPicture = (ImageView) convertView
					.findViewById(R.id.receiverlayout_sendPicture);
			holder.receiverlayout_loading = (LinearLayout) convertView
					.findViewById(R.id.receiverlayout_loading);
			holder.receiverlayout_progressBar = (ProgressBar) convertView
					.findViewById(R.id.receiverlayout_progressBar);
			holder.receiverlayout_percentage = (TextView) convertView
					.findViewById(R.id.receiverlayout_percentage);
			holder.receiverlayout_voice_layout = (RelativeLayout) convertView
					.findViewById(R.id.receiverlayout_voice_layout);
			holder.receiverlayout_voice = (ImageView) convertView
					.findViewById(R.id.receiverlayout_voice);
			holder.receiverlayout_length = (TextView) convertView
					.findViewById(R.id.receiverlayout_length);
			holder.receiverlayout_unread_voice = (ImageView) convertView
					.findViewById(R.id.receiverlayout_unread_voice);
			holder.receiverlayout_sending = (ProgressBar) convertView
					.findViewById(R.id.receiverlayout_sending);

			holder.senderlayout = (LinearLayout) convertView
					.findViewById(R.id.senderlayout);
			holder.senderlayout_timestamp = (TextView) convertView
					.findViewById(R.id.senderlayout_timestamp);
			holder.senderlayout_userhead = (ImageView) convertView
					.findViewById(R.id.senderlayout_userhead);

			holder.senderlayout_msg_layout = (RelativeLayout) convertView
					.findViewById(R.id.senderlayout_msg_layout);
			holder.senderlayout_chatcontent = (TextView) convertView
					.findViewById(R.id.senderlayout_chatcontent);
			holder.senderlayout_msg_status = (ImageView) convertView
					.findViewById(R.id.senderlayout_msg_status);
			holder.senderlayout_msg_pb_sending = (ProgressBar) convertView
					.findViewById(R.id.senderlayout_msg_pb_sending);

			holder.senderlayout_picture_layout = (RelativeLayout) convertView
					.findViewById(R.id.senderlayout_picture_layout);
			holder.senderlayout_sendPicture = (ImageView) convertView
					.findViewById(R.id.senderlayout_sendPicture);
			holder.senderlayout_ll_loading = (LinearLayout) convertView
					.findViewById(R.id.senderlayout_ll_loading);
			holder.senderlayout_pic_progressBar = (ProgressBar) convertView
					.findViewById(R.id.senderlayout_pic_progressBar);
			holder.senderlayout_pic_percentage = (TextView) convertView
					.findViewById(R.id.senderlayout_pic_percentage);
			holder.senderlayout_sendPicture_status = (ImageView) convertView
					.findViewById(R.id.senderlayout_sendPicture_status);

			holder.senderlayout_voice_layout = (RelativeLayout) convertView
					.findViewById(R.id.senderlayout_voice_layout);
			holder.senderlayout_voice = (ImageView) convertView
					.findViewById(R.id.senderlayout_voice);
			holder.senderlayout_length = (TextView) convertView
					.findViewById(R.id.senderlayout_length);
			holder.senderlayout_voice_status = (ImageView) convertView
					.findViewById(R.id.senderlayout_voice_status);
			holder.senderlayout_voice_pb_sending = (ProgressBar) convertView
					.findViewById(R.id.senderlayout_voice_pb_sending);

			// The holder is stored as the tag so the else branch can recover it when this view is
			// recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		 * 根据 sender 来判断是自己还是对方
		 */
		TextView timestamp = null;
		// Rows are reused, so each branch hides the other side's layout and timestamp and shows
		// its own; the own-user branch reads the avatar from AccountUtil, the other branch from
		// the message. A null sender throws here.
		if (item.getSender().equalsIgnoreCase(AccountUtil.getUserId(context))) {
			holder.receiverlayout_timestamp.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(
					DConfig.F_PHOTO_URL + AccountUtil.getUserFace(context),
					holder.senderlayout_userhead, options);
			timestamp = holder.senderlayout_timestamp;
			holder.receiverlayout.setVisibility(View.GONE);
			holder.senderlayout.setVisibility(View.VISIBLE);
			// 自己
			if (item.getType().equalsIgnoreCase("message")) {
				handleTextMessage(item, holder, position);
			} else if (item.getType().equalsIgnoreCase("image")) {
				handleImageMessage(item, holder, position, convertView);
			} else if (item.getType().equalsIgnoreCase("voice")) {
				handleVoiceMessage(item, holder, position, convertView);
			}

		} else {
			holder.senderlayout_timestamp.setVisibility(View.GONE);
			timestamp = holder.receiverlayout_timestamp;
			holder.receiverlayout.setVisibility(View.VISIBLE);
			holder.senderlayout.setVisibility(View.GONE);
			// Logs the sender's avatar path at error level each time a received message is bound.
			Log.e("tag", "message.getFaceOfSender():" + item.getFaceOfSender());
			ImageLoader.getInstance().displayImage(
					DConfig.F_PHOTO_URL + item.getFaceOfSender(),
					holder.receiverlayout_userhead, options);

			// 对方
			if (item.getType().equalsIgnoreCase("message")) {
				// Each received type sets the visibility of all three content areas (text,
				// picture, voice), so nothing from a recycled row's earlier message stays visible.
				holder.receiverlayout_pic_layout.setVisibility(View.GONE);
				holder.receiverlayout_voice_layout.setVisibility(View.GONE);
				holder.receiverlayout_chatcontent.setVisibility(View.VISIBLE);
				holder.receiverlayout_chatcontent.setText(item.getContent());
			} else if (item.getType().equalsIgnoreCase("image")) {
				holder.receiverlayout_pic_layout.setVisibility(View.VISIBLE);
				holder.receiverlayout_voice_layout.setVisibility(View.GONE);
				holder.receiverlayout_chatcontent.setVisibility(View.GONE);
				holder.receiverlayout_loading.setVisibility(View.GONE);
				// The position tag identifies which message this progress bar belongs to after
				// recycling.
				holder.receiverlayout_progressBar.setTag(position);
				// Returning true consumes the long press, so no further long-press handling
				// happens on the picture.
				holder.receiverlayout_sendPicture
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								return true;
							}
						});
				loadPic(item, holder.receiverlayout_sendPicture);
			} else if (item.getType().equalsIgnoreCase("voice")) {
				holder.receiverlayout_pic_layout.setVisibility(View.GONE);
				holder.receiverlayout_voice_layout.setVisibility(View.VISIBLE);
				holder.receiverlayout_chatcontent.setVisibility(View.GONE);

				// A new listener is attached on every bind, replacing the one from the row's
				// previous message so taps play this message.
				holder.receiverlayout_voice
						.setOnClickListener(new VoicePlayClickListener(item,
								holder.receiverlayout_voice,
								holder.receiverlayout_unread_voice, this,
								activity, username));
				holder.receiverlayout_voice
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								return true;
							}
						});
			}
		}

		// 设置时间的显示
		if (position == 0) {
			timestamp.setText(DateUtil.getNormalTime(item.getTimestamp()));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			// Reading position - 1 is safe since position is at least 1 in this branch.
			SocketMessage prevMessage = (SocketMessage) getItem(position - 1);
			boolean needdisplay = DateUtil.needdisplayTime(
					item.getTimestamp(), prevMessage.getTimestamp());
			if (needdisplay) {
				timestamp.setText(DateUtil.getNormalTime(item.getTimestamp()));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * load text message
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleTextMessage(SocketMessage message,
			final ViewHolder holder, final int position) {
		// Shows only the text bubble among the sender's content areas, since the row may have last
		// shown a picture or voice message.
		holder.senderlayout_picture_layout.setVisibility(View.GONE);
		holder.senderlayout_voice_layout.setVisibility(View.GONE);
		holder.senderlayout_msg_layout.setVisibility(View.VISIBLE);
		String txtBody = message.getContent();
		holder.senderlayout_chatcontent.setText(txtBody);
		// Consumes long presses on the text so they trigger nothing else.
		holder.senderlayout_chatcontent
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});

		// The failed-status icon accepts clicks but does nothing with them.
		holder.senderlayout_msg_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});

		// A failed message shows the status icon and a sent one hides it, both hiding the progress
		// bar; any other status (still sending) shows only the progress bar.
		switch (message.getStatus()) {
		case ChatMessage.ChatMessage_Status_FAIL:
			holder.senderlayout_msg_pb_sending.setVisibility(View.GONE);
			holder.senderlayout_msg_status.setVisibility(View.VISIBLE);
			break;
		case ChatMessage.ChatMessage_Status_SUCCESS:
			holder.senderlayout_msg_pb_sending.setVisibility(View.GONE);
			holder.senderlayout_msg_status.setVisibility(View.GONE);
			break;
		default:
			holder.senderlayout_msg_pb_sending.setVisibility(View.VISIBLE);
			holder.senderlayout_msg_status.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * load image message
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void handleImageMessage(SocketMessage message, ViewHolder holder,
			int position, View convertView) {
		// Shows only the picture area and hides the loading overlay, whatever the recycled row
		// showed before.
		holder.senderlayout_picture_layout.setVisibility(View.VISIBLE);
		holder.senderlayout_voice_layout.setVisibility(View.GONE);
		holder.senderlayout_msg_layout.setVisibility(View.GONE);
		holder.senderlayout_ll_loading.setVisibility(View.GONE);
		// Tags the progress bar with the row position, as the receiver branch does.
		holder.senderlayout_pic_progressBar.setTag(position);
		holder.senderlayout_sendPicture
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
		// Shares loadPic with received pictures, so a local path and a server path are handled the
		// same way on both sides.
		loadPic(message, holder.senderlayout_sendPicture);
	}

	/**
	 * 本地路径直接解码显示，否则从服务器加载
	 */
	private void loadPic(SocketMessage item, ImageView iv) {

		// Content that starts with "/storage" is taken as a local file path and decoded in full on
		// the UI thread, after any pending server load of the recycled view is cancelled; all other
		// content is treated as a server path and appended to DConfig.F_PHOTO_URL. A null content
		// throws.
		if (item.getContent().startsWith("/storage")) {
			ImageLoader.getInstance().cancelDisplayTask(iv);
			// decodeFile returns null when the file is missing or cannot be decoded, and
			// setImageBitmap(null) then leaves the view with no image.
			Bitmap bitmap = BitmapFactory.decodeFile(item.getContent());
			iv.setImageBitmap(bitmap);
		} else {
			// The server path is appended to DConfig.F_PHOTO_URL with nothing between them, so
			// content must already be in the form that base expects.
			ImageLoader.getInstance().displayImage(
					DConfig.F_PHOTO_URL + item.getContent(), iv, imageoptions);
		}
	}

	/**
	 * load voice message
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void handleVoiceMessage(SocketMessage message, ViewHolder holder,
			final int position, View convertView) {
		// Shows only the voice area; unlike text, no sending-status icon or progress is updated
		// here.
		holder.senderlayout_picture_layout.setVisibility(View.GONE);
		holder.senderlayout_voice_layout.setVisibility(View.VISIBLE);
		holder.senderlayout_msg_layout.setVisibility(View.GONE);
		// The listener receives the sender's status icon view and this adapter along with the
		// message.
		holder.senderlayout_voice
				.setOnClickListener(new VoicePlayClickListener(message,
						holder.senderlayout_voice,
						holder.senderlayout_voice_status, this, activity,
						username));
		holder.senderlayout_voice
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
	}

	/**
	 * 隐藏状态图标，显示发送进度
	 */
	public void sendMsgInBackground(ChatMessage message, final ViewHolder holder) {
		// Only switches visibility on the holder's staus_iv and pb views; getView never assigns
		// those two fields.
		holder.staus_iv.setVisibility(View.GONE);
		holder.pb.setVisibility(View.VISIBLE);
	}

	private void sendPictureMessage(final ChatMessage message,
			final ViewHolder holder) {
	}

	private boolean showImageView(final String thumbernailPath,
			final ImageView iv, final String localFullSizePath, String remoteDir,
			final ChatMessage message) {
		return true;
	}

	private void showDownloadImageProgress(final ChatMessage message,
			final ViewHolder holder) {
	}

	/**
	 * Caches the views of one row_chat row: the receiver group and the sender group are the fields
	 * getView fills by id.
	 */
	public static class ViewHolder {
		ImageView iv;
		ImageView head_iv;
		TextView tv;
		ProgressBar pb;
		ImageView staus_iv;
		ImageView iv_read_status;

		TextView tv_file_name;
		TextView tv_file_size;
		TextView tv_file_download_state;
		LinearLayout container_status_btn;
		LinearLayout ll_container;

		LinearLayout receiverlayout;
		TextView receiverlayout_timestamp;
		ImageView receiverlayout_userhead;
		TextView receiverlayout_chatcontent;
		RelativeLayout receiverlayout_pic_layout;
		ImageView receiverlayout_sendPicture;
		LinearLayout receiverlayout_loading;
		ProgressBar receiverlayout_progressBar;
		TextView receiverlayout_percentage;
		RelativeLayout receiverlayout_voice_layout;
		ImageView receiverlayout_voice;
		ProgressBar receiverlayout_sending;

		TextView receiverlayout_length;
		ImageView receiverlayout_unread_voice;

		LinearLayout senderlayout;
		TextView senderlayout_timestamp;
		ImageView senderlayout_userhead;

		RelativeLayout senderlayout_msg_layout;
		TextView senderlayout_chatcontent;
		ImageView senderlayout_msg_status;
		ProgressBar senderlayout_msg_pb_sending;

		RelativeLayout senderlayout_picture_layout;
		ImageView senderlayout_sendPicture;
		LinearLayout senderlayout_ll_loading;
		ProgressBar senderlayout_pic_progressBar;
		TextView senderlayout_pic_percentage;
		ImageView senderlayout_sendPicture_status;

		RelativeLayout senderlayout_voice_layout;
		ImageView senderlayout_voice;
		TextView senderlayout_length;
		ImageView senderlayout_voice_status;
		ProgressBar senderlayout_voice_pb_sending;

		ImageView playBtn;
		TextView timeLength;
		TextView size;
		TextView tv_ack;
		TextView tv_userId;
	}
}
