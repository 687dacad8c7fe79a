/*
 * Pages through a fixed list of prebuilt views. instantiateItem adds the view at that position to
 * the pager and returns the same view as its key, so isViewFromObject is a plain identity check,
 * and destroyItem removes that view again. The list is stored by reference, so its current size is
 * the page count.
 */
package com.torbelor.njmotecpark.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> mDatas;
    public ViewPagerAdapter(List<View> datas) {
        mDatas = datas;
    }
    @Override
    public int getCount() {
        return mDatas.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        ((ViewPager)container).removeView(mDatas.get(position));
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager)container).addView(mDatas.get(position));
        return mDatas.get(position);
    }
}
