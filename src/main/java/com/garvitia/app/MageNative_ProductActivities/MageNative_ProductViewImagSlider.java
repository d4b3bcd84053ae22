package com.garvitia.app.MageNative_ProductActivities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The product page's image slider: one page per image URL, each showing that image; an empty URL
 * gives a blank page.
 */
public class MageNative_ProductViewImagSlider extends FragmentStatePagerAdapter {
    ArrayList<String> srcs;

    public MageNative_ProductViewImagSlider(FragmentManager fm, Context context, ArrayList<String> srcs) {
        super(fm);
        this.srcs = srcs;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageFragment.newInstance(srcs.get(position));
    }

    @Override
    public int getCount() {
        return srcs.size();
    }

    /**
     * Downloads src on a background thread and sets the bitmap on the UI thread, unless the view
     * has been given another URL (its tag) meanwhile. An empty src clears the view and sends no
     * request.
     */
    static void loadImage(final ImageView view, final String src) {
        view.setTag(src);
        view.setImageDrawable(null);
        if (src.isEmpty()) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(src).openConnection();
                    InputStream in = connection.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (src.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("ImageSlider", "Image load failed: " + src, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * One slider page: an ImageView showing the image whose URL is in its arguments under "src".
     */
    public static class ImageFragment extends Fragment {
        public ImageFragment() {
        }

        static ImageFragment newInstance(String src) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putString("src", src);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loadImage(imageView, getArguments().getString("src"));
            return imageView;
        }
    }
}
