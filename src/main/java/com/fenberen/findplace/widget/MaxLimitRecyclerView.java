/*
 * A RecyclerView whose measured width and height can be capped by the maxWidth and maxHeight XML
 * attributes. The constructors read them once; onMeasure lets the normal measure run and then
 * clamps the result.
 */
package com.fenberen.findplace.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenberen.findplace.R;

public class MaxLimitRecyclerView extends RecyclerView {


    /**
     * 需要限制的最大宽度
     */
    private int maxWidth = -1;

    /**
     * 需要限制的最大高度
     */
    private int maxHeight = -1;

    public MaxLimitRecyclerView(Context context) {
        this(context, null);
    }

    public MaxLimitRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxLimitRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);

    }

    private void readAttributes(AttributeSet attrs) {
        if (getContext() == null || attrs == null) {
            return;
        }

        TypedArray array = null;
        try {
            // The TypedArray is recycled in finally even when reading throws; a missing attribute
            // keeps its field at -1.
            array = getContext().obtainStyledAttributes(attrs, R.styleable.MaxLimitRecyclerView);
            if (array.hasValue(R.styleable.MaxLimitRecyclerView_maxHeight)) {
                maxHeight = array.getDimensionPixelOffset(R.styleable.MaxLimitRecyclerView_maxHeight, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            if (array.hasValue(R.styleable.MaxLimitRecyclerView_maxWidth)) {
                maxWidth = array.getDimensionPixelOffset(R.styleable.MaxLimitRecyclerView_maxWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
    }


    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        //没设置过宽高,无需计算
        boolean needSetDimens = maxHeight >= 0 || maxWidth >= 0;
        // Both caps start at -1, meaning no limit; any value of 0 or more, in pixels, caps that
        // side.
        if (!needSetDimens) {
            return;
        }

        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        // Only a measured size above a set cap is reduced: 900 with maxHeight 600 gives 600, while
        // 400 stays 400. Children are not measured again for the smaller size.
        int useHeight = maxHeight >= 0 && measuredHeight > this.maxHeight ? this.maxHeight : measuredHeight;
        int useWidth = maxWidth >= 0 && measuredWidth > this.maxWidth ? this.maxWidth : measuredWidth;
        setMeasuredDimension(useWidth, useHeight);


    }

}
