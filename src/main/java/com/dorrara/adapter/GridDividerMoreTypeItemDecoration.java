/*
 * Sets spacing for a grid in which full-span items act as group headers and the items after each
 * header fill that group's columns. getItemOffsets gives headers even margins. It also shares the
 * free horizontal width among each group's columns so the gaps between neighbours match, and
 * resizes items to a computed square when their size cannot be used. onDraw then draws a dashed
 * line in the gap above every header except the one at position 0. getItemOffsets stores the span
 * count in a field before the width helpers read it.
 */
package com.dorrara.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GridDividerMoreTypeItemDecoration extends RecyclerView.ItemDecoration{

    public static final String TAG="GridMoreTypeDecoration";
    /**
     * Width in pixels for header margins, the outer side space and the top offset of non-header
     * items.
     */
    private int mDividerWidth;
    private Paint mPaint;
    private Context mContext;
    private int mFirstRowTopMargin =0;
    private boolean isNeedSpace=false;//是否需要边距
    private boolean isLastRowNeedSpace=false;//最后一行是否需要边距
    int spanCount=0;
    private Path mPath;
    LinkedHashMap<Integer, Integer> headCountMap = new LinkedHashMap<>();// 每一个head的位置和它之后第一个sub的位置
    LinkedHashMap<Integer, Integer> subCountMap = new LinkedHashMap<>();// sub的位置和它所在分组的起始位置

    public GridDividerMoreTypeItemDecoration(Context context, int dividerWidth,boolean isNeedSpace) {
        this(context, dividerWidth, 0,  isNeedSpace,false);
    }

    public GridDividerMoreTypeItemDecoration(Context context, int dividerWidth, int firstRowTopMargin, boolean isNeedSpace) {
        this(context, dividerWidth, firstRowTopMargin, isNeedSpace, false);
    }

    public GridDividerMoreTypeItemDecoration(Context context, int dividerWidth, int firstRowTopMargin, boolean isNeedSpace,boolean isLastRowNeedSpace) {
        this(context, dividerWidth, firstRowTopMargin, isNeedSpace,isLastRowNeedSpace, 0xFF888888);
    }

    public GridDividerMoreTypeItemDecoration(Context mContext, int dividerWidth, int firstRowTopMargin, boolean isNeedSpace, boolean isLastRowNeedSpace, @ColorInt int color) {
        mDividerWidth = dividerWidth;
        this.isNeedSpace=isNeedSpace;
        this.mContext=mContext;
        this.isLastRowNeedSpace=isLastRowNeedSpace;
        mFirstRowTopMargin = firstRowTopMargin;
        // The paint is used only for header separators: 10-pixel dashes with 5-pixel gaps, stroked
        // in a fixed light grey.
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#d6d6d6"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        mPath=new Path();
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int left=0;
        int right=0;
        int top=0;
        int bottom=0;
        // Uses the layout position, so the offsets match the items as they are currently laid out.
        int itemPosition=((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
        spanCount=getSpanCount(parent);
        int spanSize=getSpanSize(itemPosition,parent);
        Log.e(TAG, "itemPosition =="+itemPosition);
        Log.e(TAG, "spanCount ==" +spanCount);
        Log.e(TAG, "spanSize ==" +spanSize);

        // A full-span item gets equal side margins. Its top margin is doubled except at position
        // 0, and draw puts the dashed line in that extra space.
        if(spanSize==spanCount){
            left=mDividerWidth;
            right=mDividerWidth;
            top=itemPosition==0 ? mDividerWidth : 2*mDividerWidth;

            if(!headCountMap.containsKey(itemPosition))headCountMap.put(itemPosition,itemPosition+1);
        }
        else{

            // subCountMap记录该itemPosition所在分组的起始位置
            // The group starts after the nearest full-span item above (0 if none). It is looked up
            // on every call, so a jump, a scroll up or a data change cannot leave a wrong start.
            int groupStart = itemPosition;
            while (groupStart > 0 && getSpanSize(groupStart - 1, parent) != spanCount) groupStart--;
            subCountMap.put(itemPosition, groupStart);
            int maxDividerWidth = getMaxDividerWidth(view);
            // Space at the grid's outer left and right edges: one divider width, or none.
            int horizontalSpace = isNeedSpace ? mDividerWidth : 0;
            int everyItemWidth=maxDividerWidth/spanCount;
            // Only items narrower than the full span reach this branch. With a GridLayoutManager
            // the span count is then at least 2, so spanCount-1 is never zero.
            int everyDividerWidth=(maxDividerWidth-horizontalSpace*2)/(spanCount-1);

            Log.w("GridMoreTypeDecoration", "subCountMap.get(itemPosition)) ==" + subCountMap.get(itemPosition));
            Log.w("GridMoreTypeDecoration", "(itemPosition-subCountMap.get(itemPosition)) % spanCount ===" + (itemPosition-subCountMap.get(itemPosition)) % spanCount);
            // Each item's left plus right equals everyItemWidth, and the gap between neighbours
            // equals everyDividerWidth. Example: free width 180, 4 columns, divider 10 with side
            // space, so everyItemWidth is 45 and everyDividerWidth is (180-20)/3 = 53. Columns 0
            // to 3 get left 10, 18, 26, 34 and right 35, 27, 19, 11, so each inner gap is 35+18 =
            // 53.
            left=horizontalSpace+(everyDividerWidth-everyItemWidth)*((itemPosition - subCountMap.get(itemPosition)) % spanCount);
            right=everyItemWidth-left;
            // Bottom stays 0 for every item, so vertical spacing comes only from the top offsets.
            top=mDividerWidth;
        }
        outRect.set(left,top,right,bottom);
    }

    // 获取map的尾节点
    private Map.Entry<Integer, Integer> getMapTail(LinkedHashMap<Integer, Integer> map) {
        Iterator<Map.Entry<Integer, Integer>> iterator = map.entrySet().iterator();
        Map.Entry<Integer, Integer> tail = null;
        while (iterator.hasNext()) {
            tail = iterator.next();
        }
        return tail;
    }

    /**
     * Free horizontal width: the shorter display side minus spanCount item widths. Using the
     * shorter side gives the same result in either orientation.
     */
    private int getMaxDividerWidth(View view){
        int everViewWidth=view.getLayoutParams().width;
        int everViewHeight=view.getLayoutParams().height;
        int maxScreenWidth=mContext.getResources().getDisplayMetrics().widthPixels>mContext.getResources().getDisplayMetrics().heightPixels?
                mContext.getResources().getDisplayMetrics().heightPixels:  mContext.getResources().getDisplayMetrics().widthPixels;
        int maxDividerWidth=maxScreenWidth-spanCount*everViewWidth;
        // Negative sizes (MATCH_PARENT or WRAP_CONTENT), or too little free width when side space
        // is on, turn the item into a square of getAttachCloumnWidth. This changes the view's
        // layout params in place. Example: shorter side 1080, 4 columns, divider 10 with side
        // space gives a side of 225 and a free width of 1080-900 = 180.
        if(everViewHeight<0||everViewWidth<0||(isNeedSpace&&maxDividerWidth<=(spanCount-1)*mDividerWidth)) {
            view.getLayoutParams().width=getAttachCloumnWidth();
            view.getLayoutParams().height=getAttachCloumnWidth();
            maxDividerWidth=maxScreenWidth-view.getLayoutParams().width*spanCount;
        }
        return  maxDividerWidth;
    }

    /**
     * Column side: the shorter display side, minus two divider widths when side space is on,
     * divided by spanCount, minus 40. Any exception, such as dividing by a span count that is
     * still 0, leaves the result at 0.
     */
    private int getAttachCloumnWidth(){
        int width =0;
        try {
            int maxScreenWidth=mContext.getResources().getDisplayMetrics().widthPixels>mContext.getResources().getDisplayMetrics().heightPixels?
                    mContext.getResources().getDisplayMetrics().heightPixels:  mContext.getResources().getDisplayMetrics().widthPixels;
            if(isNeedSpace)maxScreenWidth=maxScreenWidth-2*mDividerWidth;
            width= maxScreenWidth/spanCount-40;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;
    }


    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        draw(canvas, parent);
    }

    /**
     * For every visible full-span child except position 0, draws a dashed line one divider width
     * above the child's top, in the middle of its doubled top offset. The line runs from 5 px left
     * of the child to 5 px past the shorter display side minus one divider width.
     */
    private void draw(Canvas canvas, RecyclerView parent) {
        int maxWidth=mContext.getResources().getDisplayMetrics().widthPixels>mContext.getResources().getDisplayMetrics().heightPixels?
                mContext.getResources().getDisplayMetrics().heightPixels:  mContext.getResources().getDisplayMetrics().widthPixels;
        // Reads the span count again locally, so drawing does not depend on the field that
        // getItemOffsets sets.
        int spanCount=getSpanCount(parent);
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int itemPosition=((RecyclerView.LayoutParams)child.getLayoutParams()).getViewLayoutPosition();
            if (spanCount==getSpanSize(itemPosition,parent)) {
                if(itemPosition==0)continue;
                mPath.reset();

                int xStart = child.getLeft() - 5;
                int xEnd = maxWidth - mDividerWidth + 5;
                int Y=child.getTop()-mDividerWidth;
                mPath.moveTo(xStart, Y);
                mPath.lineTo(xEnd, Y);
                canvas.drawPath(mPath, mPaint);
            }
        }
    }

    private boolean isFirstColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos % spanCount) == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (pos % spanCount == 0)// 如果是第一列
                {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0)// 如果是最后一列
            {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0)// 如果是最后一列
                {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int rowCount = childCount % spanCount == 0 ? childCount / spanCount : childCount / spanCount + 1;
            // 如果是最后一行
            return rowCount == pos / spanCount + 1;
        }
        return false;
    }

    private boolean isFirstRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // 如果是第一行
            return (pos / spanCount) + 1 == 1;
        }
        return false;
    }

    /**
     * Column count of a grid or staggered grid layout manager; -1 for any other layout manager.
     */
    private int getSpanCount(RecyclerView parent) {

        int spanCount = -1;
        // 判断RecyclerView的布局格式是什么情况并求出他的spanCount
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * Span size from the GridLayoutManager's lookup. Any other manager gives -1, which never
     * equals a positive span count, so those items take the column branch in getItemOffsets.
     */
    private int getSpanSize(int itemPotion,RecyclerView parent) {
        int size = -1;
        // 判断RecyclerView的布局格式是什么情况并求出该item的spanSize
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            size = ((GridLayoutManager)layoutManager).getSpanSizeLookup().getSpanSize(itemPotion);
        }
        return size;
    }

}
