/*
 * Adds even spacing around items laid out in a grid of spanCount columns, and gives no offsets to
 * the first headerNum adapter positions.
 */
package com.lorratra.supermarket.Models;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;
    private int headerNum;
    private boolean includeEdge;



        public SpacesItemDecoration(int spanCount, int spacing, boolean includeEdge,int headerNum) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
            this.headerNum = headerNum;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


                // Subtracting headerNum makes the first grid item position 0; header rows and
                // views with no adapter position (NO_POSITION, -1) come out negative and take the
                // zero-offset branch.
                int position = parent.getChildAdapterPosition(view) - headerNum; // item position
                if (position >= 0) {
                    int column = position % spanCount; // item column


                            if (includeEdge) {
                                // With integer division, spanCount 3 and spacing 30, columns 0, 1
                                // and 2 get left 30, 20, 10 and right 10, 20, 30, so every inner
                                // gap and both outer edges are 30.
                                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                                // Only the first row gets top spacing, while every item gets
                                // bottom spacing, so rows stay spacing apart.
                                if (position < spanCount) { // top edge
                                    outRect.top = spacing;
                                }
                                outRect.bottom = spacing; // item bottom
                            } else {
                                // Without edges the outer sides get 0, e.g. spanCount 3 and
                                // spacing 30 give left 0, 10, 20 and right 20, 10, 0, and only
                                // rows after the first get top spacing.
                                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                                if (position >= spanCount) {
                                    outRect.top = spacing; // item top
                                }
                            }
                        } else {
                            outRect.left = 0;
                            outRect.right = 0;
                            outRect.top = 0;
                            outRect.bottom = 0;
                        }
                    }
                }
