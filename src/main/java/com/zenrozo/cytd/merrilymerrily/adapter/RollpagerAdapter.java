/*
 * Feeds banner images to a looping RollPagerView. getRealCount reports the number of beans, and
 * getView builds a fresh full-size ImageView for a position, which Picasso fills from that bean's
 * image URL.
 */
package com.zenrozo.cytd.merrilymerrily.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.zenrozo.cytd.merrilymerrily.Bean.IndexImageBean;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RollpagerAdapter extends LoopPagerAdapter {
    List<IndexImageBean> list=new ArrayList<>();
    Context context;
    public RollpagerAdapter(RollPagerView viewPager ,Context context,List<IndexImageBean> list) {
        super(viewPager);
        this.context=context;
        Log.e("picasso","2");
        this.list=list;
        Log.e("picasso",list.size()+"");
    }

    @Override
    public View getView(ViewGroup container, final int position) {
        int picNo =position+1;
        Log.e("picasso",picNo+"");
        ImageView view =new ImageView(container.getContext());
        // Memory and network caching are both turned off, so each page shown loads its image again
        // instead of reusing a cached copy.
        Picasso.with(context).load(list.get(position).getImage()).memoryPolicy( MemoryPolicy.NO_CACHE ).networkPolicy(NetworkPolicy.NO_CACHE).into(view);
        // FIT_XY stretches the image to the page without keeping its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    @Override
    public int getRealCount() {
        return list.size();
    }
}
