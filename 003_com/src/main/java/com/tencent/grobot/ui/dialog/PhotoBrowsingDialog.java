/*
 * A full-screen image browser. setImagesAndShow copies the list, moves the pager to the start
 * page, rebuilds the dot indicator and shows the dialog. The pager adapter creates a zoomable
 * PhotoView for each page and loads its imageUrl. setPrimaryItem records the page on screen, and
 * the save button draws it to a bitmap and writes it to the gallery. curPosition is shared by page
 * selection, the indicator and saving, so it must track the visible page. Tapping on the photo or
 * outside it closes the dialog.
 */
package com.tencent.grobot.ui.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.grobot.R;
import com.tencent.grobot.common.FileUtils;
import com.tencent.grobot.common.ToastUtils;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.ui.ImageBridge;
import com.tencent.grobot.ui.dialog.photoview.OnOutsidePhotoTapListener;
import com.tencent.grobot.ui.dialog.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏图片浏览Dialog界面
 *
 */

public class PhotoBrowsingDialog extends SafeDialog implements View.OnClickListener
{

    private PhotoViewPager photoViewPager;//图片展示部分
    private Button saveBtn;//图片保存按钮
    private PhotoAdapter photoAdapter;
    private LinearLayout indicatorLayout;
    private ArrayList<BaseNode.PicStyleElement > images;//图片列表信息
    /**
     * Index into images of the page on screen. It is set by setImagesAndShow and by page
     * selection, and saving reads it.
     */
    private int curPosition = 0;
    /**
     * The previous page index, kept only so updateIndicator can repaint that page's dot.
     */
    private int oldPosition = 0;

    /**
     * Set by setPrimaryItem; it is the view whose drawable the save button copies.
     */
    private PhotoView currentView;//当前观看的图片

    public PhotoBrowsingDialog(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void initView()
    {
        setFullScreen(true);
        Window window = getWindow();
        window.setContentView(R.layout.dialog_photo_browsing);
        window.setBackgroundDrawableResource(R.drawable.dialog_full_bg);
        photoViewPager = (PhotoViewPager) window.findViewById(R.id.photoBrowsing);
        saveBtn = (Button)window.findViewById(R.id.savePhoto);
        indicatorLayout = (LinearLayout)window.findViewById(R.id.indicator);
    }

    @Override
    protected void initData()
    {
        setFullScreen(true);
        // images is created here, and setImagesAndShow calls clear on it, so that method works
        // only after initData has run.
        images = new ArrayList<>();
        photoAdapter = new PhotoAdapter();
        photoViewPager.setAdapter(photoAdapter);
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // The bounds check keeps curPosition within the list before the indicator and save
                // code use it.
                if(position < images.size())
                {
                    updateIndicator(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
        saveBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        // Without the storage permission the user only sees a toast and nothing is saved. The
        // permission is not requested here.
        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
            ToastUtils.getInstance().showTextToast(context, context.getString(R.string.need_open_album_permission), Toast.LENGTH_SHORT);
            return;
        }

        // The result starts as false, so any skipped step (no view, no drawable, null element)
        // ends in the failure toast.
        boolean result = false;
        if(curPosition < images.size() && this.currentView != null)
        {
            Drawable d = this.currentView.getDrawable();
            if(d !=null )
            {
                int w = d.getIntrinsicWidth();
                int h = d.getIntrinsicHeight();
                // A drawable that is not opaque needs an alpha channel, so it gets ARGB_8888 at 4
                // bytes per pixel. An opaque one uses RGB_565 at 2 bytes per pixel, which halves
                // the memory.
                Bitmap.Config config = d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;


                Bitmap bitmap = Bitmap.createBitmap(w, h, config);

                Canvas canvas = new Canvas(bitmap);
                // The drawable is drawn at its intrinsic size, so the full image is saved
                // regardless of the current zoom.
                d.setBounds(0, 0, w, h);
                d.draw(canvas);

                BaseNode.PicStyleElement baseChatItem = images.get(curPosition);
                if(baseChatItem != null)
                {
                    String imgUrl = baseChatItem.imageUrl;
                    String[] temp = imgUrl.split("/");
                    // The file name joins the last two path segments. For example, "a/b/c/d.jpg"
                    // becomes "cd.jpg", so two images with the same last segment in different
                    // folders get different names.
                    String imgName = temp[temp.length -2] + temp[temp.length - 1];
                    result = FileUtils.saveBitmapToCamera(context,bitmap,imgName, Bitmap.CompressFormat.JPEG);
                }
            }
        }

        int textId = R.string.dialog_save_photo_fail;
        int iconRes = R.drawable.dialog_fail_icon;
        if(result)
        {
            textId = R.string.dialog_save_photo_suc;
            iconRes = R.drawable.dialog_suc_icon;
        }
        ToastUtils.getInstance().showTextAndImageToast(context,context.getString(textId),iconRes, Toast.LENGTH_SHORT);
    }


    /**
     * Moves the highlight from the old dot to the new one. The selected dot gets
     * dialog_pic_unfocus and the others dialog_pic_focus, which matches initIndicate. Example:
     * going from page 0 to 2 sets oldPosition to 0 and curPosition to 2, resets dot 0 and
     * highlights dot 2. If either index has no dot, neither one is repainted.
     */
    private void updateIndicator(int position)
    {
        this.oldPosition = this.curPosition;
        this.curPosition = position;

        View oldChild = this.indicatorLayout.getChildAt(oldPosition);
        View curChild = this.indicatorLayout.getChildAt(position);

        if(oldChild != null && curChild != null)
        {
            ImageView odlImage = (ImageView)oldChild;
            ImageView curImage = (ImageView)curChild;

            odlImage.setImageResource(R.drawable.dialog_pic_focus);
            curImage.setImageResource(R.drawable.dialog_pic_unfocus);
        }

    }


    /**
     * A null or empty list does nothing and the dialog is not shown. curPosition is stored even
     * when it is past the end, but then the pager is not moved.
     */
    public void setImagesAndShow(List<BaseNode.PicStyleElement> datas, int curPosition)
    {
        if(datas != null && datas.size() > 0)
        {
            this.curPosition = curPosition;
            images.clear();
            images.addAll(datas);
            if(photoViewPager != null)
            {
                if(curPosition < images.size())
                {
                    // notifyDataSetChanged must come before setCurrentItem so the pager knows the
                    // new page count. Because getItemPosition returns POSITION_NONE, every page is
                    // rebuilt.
                    photoAdapter.notifyDataSetChanged();
                    photoViewPager.setCurrentItem(curPosition);
                }
            }

            if(indicatorLayout != null)
            {
                // This runs after setCurrentItem, so initIndicate reads the new current item when
                // choosing the highlighted dot.
                initIndicate();
            }

            showCustomDialog();

        }
    }

    /**
     * Rebuilds one dot per image from scratch, so the count always matches the list that was just
     * set.
     */
    private void initIndicate()
    {
        if(images != null && images.size() > 0)
        {
            indicatorLayout.removeAllViews();
            for(int i = 0; i < images.size(); i++)
            {
                ImageView imageView = new ImageView(context);
                // Each dot is a 15dp square; all but the first get an 11dp gap on the left.
                LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(ViewUtils.dip2px(context,15),ViewUtils.dip2px(context,15));
                if(i != 0)
                {
                    params.leftMargin = ViewUtils.dip2px(context,11);
                }
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(i == photoViewPager.getCurrentItem() ? R.drawable.dialog_pic_unfocus : R.drawable.dialog_pic_focus);
                indicatorLayout.addView(imageView);
            }
        }
    }


    class PhotoAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return images == null ? 0 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page's key object is its view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if(object instanceof View)
            {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Object v = null;
            if(position < getCount())
            {
                // A new PhotoView is made for every page, and destroyItem removes it again, so no
                // page view is reused.
                PhotoView view = new PhotoView(context);

                BaseNode.PicStyleElement baseChatItem = images.get(position);
                String imgUrl = null;
                if(baseChatItem != null)
                {
                    imgUrl = baseChatItem.imageUrl;
                }
                v = view;
                // Both a tap outside the photo and a plain click on the view close the whole
                // dialog.
                view.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener(){
                    @Override
                    public void onOutsidePhotoTap(ImageView imageView)
                    {
                        dismissCustomDialog();
                    }
                });

                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismissCustomDialog();
                    }
                });


                ImageBridge.loadImage(context,imgUrl,-1,-1,-1,view);
                // The view is added to the container and returned as the page key that
                // isViewFromObject compares against.
                container.addView(view);
            }else
            {
                v = super.instantiateItem(container, position);
            }

            return v;
        }


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            // Saving copies from currentView, so it must follow the primary page the pager
            // reports.
            super.setPrimaryItem(container, position, object);
            if(object instanceof PhotoView)
            {
                currentView = (PhotoView)object;
            }
        }

        //每次都强制刷新
        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged, so a new image list never reuses pages built for the old one.
            return POSITION_NONE;
        }
    }
}
