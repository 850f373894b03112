/*
 * Robolectric tests for the settings screens of a logged-in employee, run against the StubServer.
 * They check that SettingActivity shows the profile fetched from the server. They also check that
 * SetActivity saves a new phone and a picture that comes from the camera and the crop screen or
 * from the album. A fresh fetch then shows the stored values, and a download shows the stored
 * picture byte for byte. Further tests cover the update check, logout, EditPhoneActivity and the
 * input checks of both phone forms. Every test logs in as zhangsan and reads the DATA_MYOWNER
 * preferences through sp.
 */
package com.calvemex.estate;

import static com.calvemex.estate.AppRun.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvemex.estate.activity.AlterTwoActivity;
import com.calvemex.estate.activity.CropImageActivity;
import com.calvemex.estate.activity.EditPhoneActivity;
import com.calvemex.estate.activity.LoginActivity;
import com.calvemex.estate.activity.PhotoSelectorActivity;
import com.calvemex.estate.activity.SetActivity;
import com.calvemex.estate.activity.SettingActivity;
import com.calvemex.estate.app.DConfig;
import com.calvemex.estate.utils.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import server.StubServer;

/** Settings and the phone number. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	/**
	 * The preferences the screens read and write. Tests use it both to arrange state before a
	 * screen opens and to check what the screen stored.
	 */
	private SharePreferenceUtil sp;

	@Before
	public void setUp() throws Exception {
		AppRun.startServer();
		AppRun.loginAs("zhangsan");
		sp = new SharePreferenceUtil(AppRun.context(), "DATA_MYOWNER");
	}

	/** A file the server serves under /mycell/upload. */
	private static byte[] served(String path) throws Exception {
		// Downloads over a URL from the running server, so the result is what the server hands out
		// for the stored path, not a local copy.
		try (InputStream in = new URL(DConfig.F_PHOTO_URL + path).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	/** Forgets the stored phone and picture, so that only the server's answer can bring them back. */
	private SettingActivity settingsFromServer() {
		sp.setMobilePhone("");
		sp.setHeadUrl("");
		SettingActivity s = AppRun.start(SettingActivity.class, new Intent());
		// cellName is only filled once the server's answer has been handled, so a non-empty value
		// marks the point from which sp can be read.
		AppRun.waitFor(() -> text(s, R.id.cellName).length() > 0);
		return s;
	}

	/** The device's picture store, holding one picture. */
	public static class Album extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself. Each test sets the path before
		 * registering Album.
		 */
		static String picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its uri, projection or selection, returns one row in which
			// only the DATA column holds picture, so a picker sees exactly one image.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picture });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void settingsShowProfileAndSaveCameraPicture() throws Exception {
		SettingActivity s = AppRun.start(SettingActivity.class, new Intent());
		AppRun.waitFor(() -> text(s, R.id.cellName).length() > 0);
		String screen = AppRun.screen(s);
		assertTrue(screen, screen.contains("设置 | 张三 | 幸福家园 | 修改密码"));
		ImageView head = s.findViewById(R.id.hp_headUrl);
		// the avatar is the server's picture (64 px wide), no longer the 48 px placeholder
		AppRun.waitFor(() -> head.getDrawable().getIntrinsicWidth() == 64);
		// change password: AlterTwoActivity, as type 1 (it closes when done)
		s.findViewById(R.id.rel_xgmm).performClick();
		Intent alter = shadowOf(s).getNextStartedActivity();
		assertEquals(AlterTwoActivity.class.getName(), alter.getComponent().getClassName());
		assertEquals(1, alter.getIntExtra("type", 0));

		s.findViewById(R.id.settingBtn).performClick();
		SetActivity set = (SetActivity) AppRun.follow(s);
		screen = AppRun.screen(set);
		assertTrue(screen, screen.contains("我的设置 | 拍照 | 相册 | 姓名 | 张三 | 手机号 | 13800138001 | 小区 | 幸福家园"));
		((EditText) set.findViewById(R.id.phone)).setText("13911112222");
		ImageView photo = set.findViewById(R.id.photo);
		// Waits until the server's 64 px picture has replaced the placeholder, so before is the
		// server's image and a later change can only come from the new picture.
		AppRun.waitFor(() -> photo.getDrawable().getIntrinsicWidth() == 64);
		Drawable before = photo.getDrawable();

		// a cancelled camera hands back nothing, and the photo stays
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		set.findViewById(R.id.take_photo).performClick();
		// The cancelled result comes back with a null intent, and SetActivity must leave the photo
		// unchanged.
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertSame(before, photo.getDrawable());

		// the camera hands back its picture in "data"; SetActivity stores it and opens the crop
		set.findViewById(R.id.take_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(set).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// A 64 x 48 bitmap in one colour is returned as the camera's "data" extra.
		Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.rgb(200, 80, 40));
		shadowOf(set).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		ShadowActivity.IntentForResult cropIntent = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), cropIntent.intent.getComponent().getClassName());
		// The crop screen gets the camera picture as a file path, and that file must already hold
		// bytes.
		assertTrue(new File(cropIntent.intent.getStringExtra("PATH")).length() > 0);
		// Robolectric records the start without running it, so the crop screen is built from the
		// requested intent.
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent.intent).setup().get();
		crop.findViewById(R.id.rotateRight).performClick();
		crop.findViewById(R.id.okBtn).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// The path of the cropped file is kept so it can be compared byte for byte with what the
		// server later serves.
		String cropped = shadowOf(crop).getResultIntent().getStringExtra("PATH");
		// The crop result is delivered under the crop request, and the photo view must now show a
		// drawable other than before.
		shadowOf(set).receiveResult(cropIntent.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		assertNotNull(photo.getDrawable());
		assertNotSame(before, photo.getDrawable());

		set.findViewById(R.id.save_btn).performClick();
		AppRun.waitFor(set::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// A successful save shows the toast and finishes SetActivity with RESULT_OK for the screen
		// that opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

		// the server now holds the new phone and the picture
		settingsFromServer();
		assertEquals("13911112222", sp.getMobilePhone());
		// The server names uploads /head/<employeeId>_<counter> with .png or .jpg, and zhangsan is
		// employee 1001.
		assertTrue(sp.getHeadUrl(), sp.getHeadUrl().startsWith("/head/1001_"));
		// Equal bytes show that the cropped file itself was uploaded, unchanged.
		assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), served(sp.getHeadUrl()));
	}

	@Test
	public void albumPictureIsSaved() throws Exception {
		File picture = new File(AppRun.context().getFilesDir(), "album.png");
		// A PNG is copied from the server's sample files into the app's files dir, so the path
		// handed out by Album points at a real readable file.
		Files.copy(new File("stubs/server/upload/complaint/pic2.png").toPath(), picture.toPath());
		Album.picture = picture.getPath();
		// Registering Album under MediaStore.AUTHORITY sends the picker's media queries to it,
		// which is why the grid below shows one cell.
		Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY);

		SetActivity set = AppRun.start(SetActivity.class, new Intent());
		ImageView photo = set.findViewById(R.id.photo);
		AppRun.waitFor(() -> photo.getDrawable().getIntrinsicWidth() == 64);
		Drawable before = photo.getDrawable();
		set.findViewById(R.id.ablum_photo).performClick();
		ShadowActivity.IntentForResult pickIntent = shadowOf(set).getNextStartedActivityForResult();
		PhotoSelectorActivity pick = Robolectric.buildActivity(PhotoSelectorActivity.class, pickIntent.intent).setup().get();
		GridView grid = pick.findViewById(R.id.id_gridView);
		assertEquals(1, grid.getAdapter().getCount());
		// Clicking the only cell picks the picture and finishes the picker. Its result code and
		// intent are then handed to SetActivity as the answer to its request.
		grid.performItemClick(null, 0, 0);
		assertTrue(pick.isFinishing());
		shadowOf(set).receiveResult(pickIntent.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertNotNull(photo.getDrawable());
		assertNotSame(before, photo.getDrawable());

		set.findViewById(R.id.save_btn).performClick();
		AppRun.waitFor(set::isFinishing);
		settingsFromServer();
		// The phone field was not edited, so the saved phone is still 13800138001, and only the
		// picture changed.
		assertEquals("13800138001", sp.getMobilePhone());
		// The server names an upload .png when bytes 1 to 3 read "PNG", so this also shows that
		// the picture was sent in PNG form.
		assertTrue(sp.getHeadUrl(), sp.getHeadUrl().startsWith("/head/1001_") && sp.getHeadUrl().endsWith(".png"));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), served(sp.getHeadUrl()));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void updateCheckOffersNewerOrTellsNewest() throws Exception {
		SettingActivity s = AppRun.start(SettingActivity.class, new Intent());
		s.findViewById(R.id.rel_jcgx).performClick();
		// The check runs off the main thread, so the test waits until a dialog exists.
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		// Title and message come from the server's version entry with the highest versionCode,
		// here 1.1.
		assertEquals("最新版本：1.1\n优化缴费列表；修复已知问题", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> !offer.isShowing());
		Intent download = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://" + DConfig.IP + "/app/estate_1.1.apk", download.getDataString());

		// the server's newest is now the app's own version
		Field versions = StubServer.class.getDeclaredField("versions");
		// versions is private in StubServer, so reflection is used to trim it to the entry whose
		// version equals the app's own. The newest the server can then report is the installed
		// version.
		versions.setAccessible(true);
		((List<JSONObject>) versions.get(AppRun.server)).removeIf(v -> !v.optString("version").equals(s.getString(R.string.app_version)));
		s.findViewById(R.id.rel_jcgx).performClick();
		AppRun.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is still the first one, so the second check showed only the toast and
		// no new offer.
		assertEquals(offer, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void logoutClosesScreensAndOpensLogin() {
		// a device without Bluetooth
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// SetActivity is opened first, under SettingActivity, so the test can see that logout also
		// closes screens other than its own.
		Activity set = AppRun.start(SetActivity.class, new Intent());
		SettingActivity s = AppRun.start(SettingActivity.class, new Intent());
		s.findViewById(R.id.loginOutBtn).performClick();
		// The login state is already cleared when the click returns, without any server answer.
		assertTrue(!sp.getLoginState());
		assertTrue(set.isFinishing());
		assertTrue(s.isFinishing());
		Activity next = AppRun.follow(s);
		assertTrue(next instanceof LoginActivity);
		// the login screen no longer fills in the saved account
		assertEquals("", text(next, R.id.loginName));
	}

	@Test
	public void editPhoneSavesTheNewNumber() {
		EditPhoneActivity e = AppRun.start(EditPhoneActivity.class, new Intent());
		((EditText) e.findViewById(R.id.newPhone)).setText("13622223333");
		((EditText) e.findViewById(R.id.newPhoneSure)).setText("13622223333");
		e.findViewById(R.id.alterBt).performClick();
		AppRun.waitFor(e::isFinishing);
		assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());
		// sp holds the new number as soon as the screen finishes. settingsFromServer then empties
		// sp and refetches, which shows that the server kept it too.
		assertEquals("13622223333", sp.getMobilePhone());
		settingsFromServer();
		assertEquals("13622223333", sp.getMobilePhone());
	}

	@Test
	public void phoneChecks() {
		EditPhoneActivity e = AppRun.start(EditPhoneActivity.class, new Intent());
		EditText phone = e.findViewById(R.id.newPhone);
		EditText sure = e.findViewById(R.id.newPhoneSure);
		// Each click below fixes the fault of the one before, so the toasts show the order of the
		// checks: empty phone, then empty confirmation, then mismatch.
		e.findViewById(R.id.alterBt).performClick();
		assertEquals("手机号为空！", ShadowToast.getTextOfLatestToast());
		phone.setText("13622223333");
		e.findViewById(R.id.alterBt).performClick();
		assertEquals("确认手机号为空！", ShadowToast.getTextOfLatestToast());
		sure.setText("13622223334");
		e.findViewById(R.id.alterBt).performClick();
		assertEquals("手机号与确认手机号不相同，请重新输入！", ShadowToast.getTextOfLatestToast());
		// A mismatch empties the confirmation field and keeps the screen open.
		assertEquals("", sure.getText().toString());
		assertTrue(!e.isFinishing());

		SetActivity set = AppRun.start(SetActivity.class, new Intent());
		((EditText) set.findViewById(R.id.phone)).setText("  ");
		set.findViewById(R.id.save_btn).performClick();
		assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
		assertTrue(!set.isFinishing());

	}
}
