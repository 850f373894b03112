/*
 * Shows one group's details, fetched by the "groupId" intent extra, and lets the user dismiss the
 * group if they own it or leave it otherwise. onCreate binds the views, hides the four member
 * avatar slots and blocks the screen with a non-cancelable progress dialog while HttpUtil.groupget
 * runs; its callback fills groupContact and the views. The menu opens an action sheet, and a
 * confirmed choice calls groupdismiss or groupexit; on success the screen returns RESULT_OK with a
 * "groupacticon" extra and closes. Every HTTP callback first asks CookieExpireUtil whether a new
 * login is needed and does nothing more if so.
 */
package com.chat.ourtownchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.ChatContact;
import com.chat.ourtownchat.module.GroupContact;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.ToastUtil;
import com.chat.ourtownchat.view.ActionSheet;
import com.calvemex.estate.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends Activity implements View.OnClickListener,ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener{
    /**
     * Values returned in the "groupacticon" result extra, telling the caller whether the group was
     * dismissed or left.
     */
    public static final int GroupDismiss = 101;
    public static final int GroupExit = 102;
    private ImageView imageViewHeader;
    private TextView textViewInfo;
    private TextView textViewName;
    private TextView textViewGroupUserName;
    private TextView textViewUserCount;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    /**
     * The four avatar slots in display order; its size caps how many member avatars are shown.
     */
    private ArrayList<ImageView> imageViews;
    private ProgressDialog progressDialog;
    /**
     * Null until the groupget response parses; the menu, action-sheet and member-list code read
     * it.
     */
    private GroupContact groupContact;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        groupId = getIntent().getStringExtra("groupId");
        findViewById(R.id.headerBack).setOnClickListener(this);
        findViewById(R.id.menuButton).setOnClickListener(this);
        imageViewHeader = (ImageView)findViewById(R.id.imageViewHeader);
        textViewInfo = (TextView)findViewById(R.id.textViewInfo);
        textViewName = (TextView)findViewById(R.id.textViewName);
        textViewGroupUserName = (TextView)findViewById(R.id.textViewGroupUserName);
        textViewUserCount = (TextView)findViewById(R.id.textViewUserCount);
        imageView1 = (ImageView)findViewById(R.id.imageViewUser1);
        imageView2 = (ImageView)findViewById(R.id.imageViewUser2);
        imageView3 = (ImageView)findViewById(R.id.imageViewUser3);
        imageView4 = (ImageView)findViewById(R.id.imageViewUser4);
        imageViews = new ArrayList<ImageView>();
        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);
        imageViews.add(imageView4);
        // All slots start hidden and only slots with a member are shown later, so a group listing
        // two members leaves slots three and four gone.
        imageView1.setVisibility(View.GONE);
        imageView2.setVisibility(View.GONE);
        imageView3.setVisibility(View.GONE);
        imageView4.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        // Non-cancelable, so the user cannot act on the screen before a request finishes.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        HttpUtil.groupget(this, groupId, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // When needRelogin returns true the rest is skipped, including the dismiss below;
                // the dialog is passed to that call instead.
                if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, GroupInfoActivity.this)) {
                    progressDialog.dismiss();
                    Response response2 = new Response(response);
                    Log.i("response", "" + response);
                    // response2.success decides between filling the views and toasting the
                    // server's message; a JSONException while reading "group" leaves groupContact
                    // null and the views empty.
                    if (response2.success) {
                        try {
                            groupContact = new GroupContact(response.getJSONObject("group"));
                            textViewInfo.setText(groupContact.description);
                            textViewName.setText(groupContact.name);
                            textViewGroupUserName.setText(groupContact.creator);
                            if (groupContact.members != null && groupContact.members.size() > 0) {
                                // The count text comes from total, the avatars from the members
                                // list. Example: total 12 with 6 listed members shows "12" and
                                // shownCount = min(6, 4) = 4 avatars; 2 listed members give 2
                                // avatars.
                                textViewUserCount.setText(""+groupContact.total);
                                int shownCount = Math.min(groupContact.members.size(), imageViews.size());
                                for (int i = 0; i < shownCount; i++) {
                                    ImageView imageView = imageViews.get(i);
                                    imageView.setVisibility(View.VISIBLE);
                                    ChatContact chatContact = groupContact.members.get(i);
                                    ImageLoader.getInstance().displayImage(chatContact.headUrl, imageView);
                                }
                            }else
                            {
                                // Without a member list the count is blank even if total is set.
                                textViewUserCount.setText("");
                            }
                            ImageLoader.getInstance().displayImage(groupContact.icon, imageViewHeader);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        ToastUtil.showFailure(GroupInfoActivity.this, response2.message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Failures dismiss the dialog but show no message, leaving the views empty.
                if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, GroupInfoActivity.this)) {
                    if (progressDialog!=null)
                    {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.headerBack:
                finish();
                break;
            case R.id.menuButton:
                // Ignored until groupContact has loaded, which lets showActionSheet and
                // onActionSheetClick read groupContact.owner without a null check.
                if (groupContact != null)
                {
                    showActionSheet();
                }
                break;
            // Opens the member list (MyContactActivity, type 3) for this group when the loaded
            // group has members.
            case R.id.relativeLayout3:
                if (groupContact.members != null && groupContact.members.size() >0)
                {
                    Intent intent = new Intent(this,MyContactActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }
                break;
        }
    }

    public void showActionSheet()
    {
        // Owners get the dismiss sheet, others the exit sheet; this activity is passed for all
        // three arguments, as it implements both listener interfaces the class declares.
        if (groupContact.owner) {
            ActionSheet.showDismissGroupSheet(this, this, this);
        }
        else
        {
            ActionSheet.showExitGroupSheet(this, this, this);
        }
    }



    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }

    @Override
    public void onActionSheetClick(int whichButton) {
        // -1 means no option was chosen and any other button confirms; the owner flag picks the
        // same branch as showActionSheet, so the request matches the sheet shown.
        if (whichButton != -1){
            if (groupContact.owner) {
                progressDialog.show();
                // Dismiss request: on success the caller receives RESULT_OK with groupacticon
                // GroupDismiss (101) and this screen closes; a rejected request leaves the screen
                // open with a toast.
                HttpUtil.groupdismiss(this, groupId, new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, GroupInfoActivity.this)) {
                            progressDialog.dismiss();
                            Response response2 = new Response(response);
                            Log.i("response", "" + response);
                            if (response2.success) {
                                Intent intent = new Intent();
                                intent.putExtra("groupacticon", GroupDismiss);
                                GroupInfoActivity.this.setResult(RESULT_OK, intent);
                                GroupInfoActivity.this.finish();
                            }
                            else
                            {
                                ToastUtil.showFailure(GroupInfoActivity.this, response2.message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // As with loading, a failure only dismisses the dialog, so the user can
                        // retry from the menu.
                        if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, GroupInfoActivity.this)) {
                            if (progressDialog!=null)
                            {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
            } else {
                progressDialog.show();
                // Leave request, following the same flow as dismiss but returning GroupExit (102).
                HttpUtil.groupexit(this, groupId, new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, GroupInfoActivity.this)) {
                            progressDialog.dismiss();
                            Response response2 = new Response(response);
                            Log.i("response", "" + response);
                            if (response2.success) {
                                Intent intent = new Intent();
                                intent.putExtra("groupacticon", GroupExit);
                                GroupInfoActivity.this.setResult(RESULT_OK, intent);
                                GroupInfoActivity.this.finish();
                            }
                            else
                            {
                                ToastUtil.showFailure(GroupInfoActivity.this, response2.message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (!CookieExpireUtil.getInstance().needRelogin(statusCode, progressDialog, GroupInfoActivity.this)) {
                            if (progressDialog!=null)
                            {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });
            }
        }
    }
}
