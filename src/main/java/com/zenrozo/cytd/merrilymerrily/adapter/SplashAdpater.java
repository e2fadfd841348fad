/*
 * Pages through a list of image URLs in a looping RollPagerView. Each page is a new full-size
 * ImageView that Picasso fills and crops to the page.
 */
package com.zenrozo.cytd.merrilymerrily.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SplashAdpater extends LoopPagerAdapter {
    List<String> photoList=new ArrayList<>();
    Context context;
    public SplashAdpater(RollPagerView viewPager ,Context context,List<String> photoList) {
        super(viewPager);
        this.context=context;
        // Keeps the caller's list, so its size when getRealCount is called is the page count.
        this.photoList=photoList;
    }

    @Override
    public View getView(ViewGroup container,final int position) {
        int picNo =position+1;
        Log.e("picasso",picNo+"");
        ImageView view =new ImageView(container.getContext());
        Picasso.with(context).load(photoList.get(position)).into(view);
        // CENTER_CROP fills the page while keeping the aspect ratio and trims whatever overflows.
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    public int getRealCount() {
        return photoList.size();
    }
}
