/*
 * Binds pending request notices to list rows whose buttons accept or reject each request through
 * the server. A click shows one shared progress dialog that the user cannot cancel. It then picks
 * an HttpUtil call from the notice's type and passes it a JsonHttpResponseHandler. Each handler
 * first asks CookieExpireUtil whether the status code needs a fresh login. Only when it does not
 * does the handler dismiss the dialog and read a Response. A handled notice is deleted from
 * DbService and removed from this adapter's list, so its row disappears.
 */
package com.chat.ourtownchat.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.ToastUtil;
import com.calvemex.estate.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Each row shows one pending request notice with agree and reject buttons. The type string of a
 * notice picks the server call, and only "relation_apply", "group_apply" and "group_invite" are
 * handled. A click on any other type only shows and closes the shared dialog.
 */
public class NoticeAdapter extends ArrayAdapter<SocketMessage> {

	private LayoutInflater inflater;
	/**
	 * One dialog serves every row and every click. Because the user cannot cancel it, each path
	 * after show() must either dismiss it or leave it open after needRelogin returns true.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Caches a row's child views so findViewById runs once per inflated row. The holder is stored
	 * as the row view's tag.
	 */
	private static class ViewHolder {
		TextView textView;
		Button buttonReject;
		Button buttonAgree;
		RelativeLayout list_item_layout;
	}

	public NoticeAdapter(Context context, int textViewResourceId,
			List<SocketMessage> objects) {
		super(context, textViewResourceId, objects);
		inflater = LayoutInflater.from(context);
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setMessage("加载中...");
		// Blocking both outside touches and the back key means only code can close the dialog.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. A new row is inflated with attachToRoot false because
		// the list attaches it itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_notice, parent, false);
		}

		// A recycled row already carries its holder in its tag. A freshly inflated row has no tag,
		// so null means the child views must still be looked up.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.textView);
			holder.buttonReject = (Button) convertView
					.findViewById(R.id.buttonReject);
			holder.buttonAgree = (Button) convertView
					.findViewById(R.id.buttonAgree);
			holder.list_item_layout = (RelativeLayout) convertView
					.findViewById(R.id.list_item_layout);
			convertView.setTag(holder);
		}
		final SocketMessage user = getItem(position);
		holder.textView.setText(user.getContent());

		// The position is written to the button on each bind, and the listener reads it back at
		// click time. For example, a view recycled from row 0 to row 7 gets tag 7, so a click acts
		// on item 7.
		holder.buttonAgree.setTag(position);
		holder.buttonAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the type is checked. The final else closes it again
				// for any type not handled here.
				progressDialog.show();
				final SocketMessage tmpUser = getItem((Integer) v.getTag());
				// The type match ignores case, so "RELATION_APPLY" also takes this branch. The
				// accept call sends the sender and the message id.
				if (tmpUser.getType().equalsIgnoreCase("relation_apply")) {
					HttpUtil.relationaccept(getContext(), tmpUser.getSender(),
							tmpUser.getMessageId(), new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// The dialog and context go to needRelogin with the status. This
							// handler dismisses the dialog and parses the body only when that call
							// returns false.
							if (!CookieExpireUtil.getInstance().needRelogin(statusCode,
									progressDialog, getContext())) {
								progressDialog.dismiss();
								Response res = new Response(response);
								Log.i("response", "" + response);
								// On success the notice is deleted from the local store, removed
								// from the adapter, and the list is refreshed. On failure the
								// notice stays and the server's message is shown as a toast.
								if (res.success) {
									DbService.getInstance(getContext())
											.deleteSocketMessage(tmpUser);
									remove(tmpUser);
									notifyDataSetChanged();
								} else {
									ToastUtil.showFailure(getContext(), res.message);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// On failure, the dialog is dismissed here only when needRelogin
							// returns false.
							if (!CookieExpireUtil.getInstance().needRelogin(statusCode,
									progressDialog, getContext())) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						}

					});
				} else if (tmpUser.getType().equalsIgnoreCase("group_apply")) {
					// A group application is accepted by sending the group, the applicant (the
					// sender) and the message id.
					HttpUtil.groupaccept(getContext(), tmpUser.getGroup(),
							tmpUser.getSender(),tmpUser.getMessageId(),
							new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (!CookieExpireUtil.getInstance().needRelogin(statusCode,
									progressDialog, getContext())) {
								progressDialog.dismiss();
								Response res = new Response(response);
								Log.i("response", "" + response);
								if (res.success) {
									DbService.getInstance(getContext())
											.deleteSocketMessage(tmpUser);
									remove(tmpUser);
									notifyDataSetChanged();
								} else {
									ToastUtil.showFailure(getContext(), res.message);
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (!CookieExpireUtil.getInstance().needRelogin(statusCode,
									progressDialog, getContext())) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						}
					});
				} else if (tmpUser.getType().equalsIgnoreCase("group_invite")) {
					// A group invite sends the receiver rather than the sender, along with the
					// group and the message id.
					HttpUtil.groupInviteAccept(getContext(),
							tmpUser.getGroup(), tmpUser.getReceiver(),tmpUser.getMessageId(),
							new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (!CookieExpireUtil.getInstance().needRelogin(statusCode,
									progressDialog, getContext())) {
								progressDialog.dismiss();
								Response res = new Response(response);
								Log.i("response", "" + response);
								// In this branch the notice is deleted and removed whatever
								// res.success says. A failed result only adds the toast.
								DbService.getInstance(getContext()).deleteSocketMessage(
										tmpUser);
								remove(tmpUser);
								notifyDataSetChanged();
								if (!res.success) {
									ToastUtil.showFailure(getContext(), res.message);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (!CookieExpireUtil.getInstance().needRelogin(statusCode,
									progressDialog, getContext())) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						}

					});
				} else {
					// For an unhandled type nothing is sent, and the dialog is closed at once.
					progressDialog.dismiss();
				}
			}
		});


		holder.buttonReject.setTag(position);
		holder.buttonReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reject handles the same three types and uses the same relogin and dismiss
				// pattern as agree.
				progressDialog.show();
				final SocketMessage tmpUser = getItem((Integer) v.getTag());
				if (tmpUser.getType().equalsIgnoreCase("relation_apply")) {
					HttpUtil.relationreject(getContext(), tmpUser.getSender(),
							tmpUser.getMessageId(), new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (!CookieExpireUtil.getInstance().needRelogin(statusCode,
									progressDialog, getContext())) {
								progressDialog.dismiss();
								Response res = new Response(response);
								Log.i("response", "" + response);
								// As with accepting a group invite, a rejected friend request is
								// dropped from the store and the list even when the server reports
								// failure.
								DbService.getInstance(getContext()).deleteSocketMessage(
										tmpUser);
								remove(tmpUser);
								notifyDataSetChanged();
								if (!res.success) {
									ToastUtil.showFailure(getContext(), res.message);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (!CookieExpireUtil.getInstance().needRelogin(statusCode,
									progressDialog, getContext())) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						}
					});
				} else if (tmpUser.getType().equalsIgnoreCase("group_apply")) {
					// A group rejection removes the notice only when the server reports success.
					HttpUtil.groupreject(getContext(), tmpUser.getGroup(),
							tmpUser.getSender(), tmpUser.getMessageId(),
							new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (!CookieExpireUtil.getInstance().needRelogin(statusCode,
									progressDialog, getContext())) {
								progressDialog.dismiss();
								Response res = new Response(response);
								Log.i("response", "" + response);
								if (res.success) {
									DbService.getInstance(getContext())
											.deleteSocketMessage(tmpUser);
									remove(tmpUser);
									notifyDataSetChanged();
								} else {
									ToastUtil.showFailure(getContext(), res.message);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (!CookieExpireUtil.getInstance().needRelogin(statusCode,
									progressDialog, getContext())) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						}
					});
				} else if (tmpUser.getType().equalsIgnoreCase("group_invite")) {
					// Rejecting an invite sends the receiver and, unlike accepting one, removes
					// the notice only on success.
					HttpUtil.groupInviteReject(getContext(), tmpUser.getGroup(),
							tmpUser.getReceiver(), tmpUser.getMessageId(),
							new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (!CookieExpireUtil.getInstance().needRelogin(statusCode,
									progressDialog, getContext())) {
								progressDialog.dismiss();
								Response res = new Response(response);
								Log.i("response", "" + response);
								if (res.success) {
									DbService.getInstance(getContext())
											.deleteSocketMessage(tmpUser);
									remove(tmpUser);
									notifyDataSetChanged();
								} else {
									ToastUtil.showFailure(getContext(), res.message);
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							if (!CookieExpireUtil.getInstance().needRelogin(statusCode,
									progressDialog, getContext())) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						}

					});
				} else {
					progressDialog.dismiss();
				}
			}
		});

		return convertView;
	}

}
