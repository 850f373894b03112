/*
 * Supplies a ViewPager with one page per picture path, each page holding a zoomable image and
 * progress widgets. createViews must run before the pager asks for pages, because it sets the
 * count, the paths and the page list that getCount, instantiateItem and destroyItem all index by
 * position. instantiateItem gives each page's widgets to a LoadImageAware2 listener and asks the
 * application instance to load the path into the image. When loading completes, the listener shows
 * the bitmap, attaches the click listener and hides the progress views. countList and isCut_pos
 * record which positions are attached, so a page already in the pager is detached before it is
 * added again.
 */
package com.calvemex.estate.viewcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvemex.estate.BaseApplication;
import com.calvemex.estate.R;
import com.calvemex.estate.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailPagerAdapter extends PagerAdapter {
  /**
   * Pages are built once by createViews and reused for every instantiate and destroy of the same
   * position; the list index equals the pager position.
   */
  private List<View> views;
  private Context context;
  private String[] pArray;
  /**
   * Zero until createViews runs, so the pager shows no pages before then.
   */
  private int count;

  public ProductDetailPagerAdapter(Context context, int size) {
    this.context = context;
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(outMetrics);
    display.getWidth();
  }

  private ZoomImageView.OneClickListener oneClickListener;

  /**
   * Replaces the pictures, listener and page list together, and count becomes pictures.length, so
   * a null array throws. Every page is inflated up front: 5 pictures give 5 views even if only 3
   * are ever shown.
   */
  public void createViews(String[] pictures, int max, ZoomImageView.OneClickListener oneClickListener) {
    count = pictures.length;
    this.pArray = pictures;
    this.oneClickListener = oneClickListener;
    views = new ArrayList<View>();
    for (int i = 0; i < count; i++) {
      View view = View.inflate(context, R.layout.detail_activity_item, null);
      views.add(view);
    }
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself as the key, so an identity comparison is
    // enough.
    return view == object;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The position stored in isCut_pos is skipped and its view stays attached. Every other page is
    // detached and dropped from countList, so the next instantiateItem adds it anew.
    if (isCut_pos != position) {
      ((ViewPager) container).removeView(views.get(position));
      // Integer.valueOf makes this remove by value; remove(position) with an int would remove by
      // index instead.
      countList.remove(Integer.valueOf(position));
    }
  }

  @Override
  public void finishUpdate(ViewGroup container) {
    super.finishUpdate(container);
  }

  @Override
  public int getItemPosition(Object object) {
    return super.getItemPosition(object);
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return super.getPageTitle(position);
  }

  // position whose view was re-attached while still present, so it is not removed on destroy
  private int isCut_pos = -1;
  // positions whose views are currently attached to the pager
  private ArrayList<Integer> countList = new ArrayList<Integer>();

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // A view can have only one parent and addView below throws for a child that already has one,
    // so a position that is still attached is detached first.
    if (countList.contains(position)) {
      ((ViewPager) container).removeView(views.get(position));
      isCut_pos = position;
    } else countList.add(position);
    View view = views.get(position);
    ZoomImageView zoomImg = ((ZoomImageView) view.findViewById(R.id.picture_item_image));
    zoomImg.setMaxWidth(400);
    zoomImg.setMaxHeight(500);
    ProgressBar barN = (ProgressBar) view.findViewById(R.id.picture_item_progress_no_length);
    LinearLayout bar = (LinearLayout) view.findViewById(R.id.picture_item_progress_layout);
    // A new listener is created on each bind and carries this page's widgets, so its callbacks
    // update only the page it was made for.
    LoadImageAware2 aware = new LoadImageAware2(barN, bar, zoomImg, oneClickListener);
    // A null or empty path skips loading and leaves the page in its inflated state.
    if (!TextUtils.isEmpty(pArray[position])) BaseApplication.mInstance.display(pArray[position], zoomImg, aware);

    ((ViewPager) container).addView(view);
    // The returned view is the key later passed to isViewFromObject and destroyItem.
    return view;
  }

  /**
   * Image-load callback bound to one page. Only completion changes the UI; start, failure and
   * cancel leave the progress views as they are.
   */
  class LoadImageAware2 implements ImageLoadingListener {
    private boolean progressAble = false;
    private ProgressBar barN, bar;
    private TextView progressText;
    private LinearLayout progressLayout;
    private ZoomImageView.OneClickListener oneClickListener;
    private ZoomImageView zoomImg;
    private Handler handler;

    @Override
    public void onLoadingStarted(String uri, View view) {
    }

    @Override
    public void onLoadingFailed(String uri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
      zoomImg.setImage(loadedImage);
      zoomImg.setOneClickListener(oneClickListener);
      zoomImg.setVisibility(View.VISIBLE);
      progressLayout.setVisibility(View.GONE);
      barN.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String uri, View view) {

    }

    public LoadImageAware2(ProgressBar barN, LinearLayout progressLayout, ZoomImageView view,
        ZoomImageView.OneClickListener oneClickListener) {
      this.barN = barN;
      this.progressLayout = progressLayout;
      this.bar = (ProgressBar) progressLayout.findViewById(R.id.picture_item_progress);
      this.progressText = (TextView) progressLayout.findViewById(R.id.picture_item_progress_text);
      this.oneClickListener = oneClickListener;
      this.zoomImg = view;
      // The message's what field carries the progress. A value of -2 shows the percentage layout
      // and hides the indeterminate bar; any other value is shown as text, so 42 becomes "42%".
      // The Handler is bound to the looper of the thread that builds this listener.
      handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          int progress = msg.what;
          switch (msg.what) {
            case -2:
              LoadImageAware2.this.progressLayout.setVisibility(View.VISIBLE);
              LoadImageAware2.this.barN.setVisibility(View.GONE);
              break;
            default:
              progressText.setText(progress + "%");
              break;
          }
        }
      };
    }
  }
}
