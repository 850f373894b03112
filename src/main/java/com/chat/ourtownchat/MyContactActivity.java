/*
 * Loads the members of one group from the server and lists each member's real name and avatar. The
 * group id comes from the groupId intent extra and is passed to HttpUtil.groupmembers. The adapter
 * is created only after a successful response, so the list stays empty until then. A response that
 * reports failure shows a failure toast instead.
 */
package com.chat.ourtownchat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.ChatContact;
import com.chat.ourtownchat.module.JSONArrayParser;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.ToastUtil;
import com.calvemex.estate.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 群成员列表（GroupInfoActivity 传入 groupId，type 为 3）。
 */
public class MyContactActivity extends Activity {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycontact);
		listView = (ListView) findViewById(R.id.listView);
		String groupId = getIntent().getStringExtra("groupId");
		HttpUtil.groupmembers(this, groupId, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Response response2 = new Response(response);
				Log.i("response", "" + response);
				if (response2.success) {
					// The generic parser turns the response's members array into ChatContact
					// objects, one per array entry.
					List<ChatContact> members = new JSONArrayParser<ChatContact>().parse(response.optJSONArray("members"), ChatContact.class);
					listView.setAdapter(new MemberAdapter(MyContactActivity.this, members));
				} else {
					ToastUtil.showFailure(MyContactActivity.this, response2.message);
				}
			}
		});
	}

	private static class MemberAdapter extends ArrayAdapter<ChatContact> {

		private LayoutInflater inflater;

		public MemberAdapter(Context context, List<ChatContact> members) {
			// Resource id 0 is passed because getView below inflates the row layout itself, so
			// ArrayAdapter's own view creation is never used.
			super(context, 0, members);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating with the parent but attachToRoot set to false keeps the row layout's
				// own size attributes while letting the list view attach the row.
				convertView = inflater.inflate(R.layout.row_chat_user, parent, false);
			}
			ChatContact member = getItem(position);
			((TextView) convertView.findViewById(R.id.name)).setText(member.realName);
			// The avatar is requested on every bind, so a recycled row's image view is pointed at
			// the current member.
			ImageLoader.getInstance().displayImage(member.headUrl, (ImageView) convertView.findViewById(R.id.avatar));
			return convertView;
		}
	}
}
