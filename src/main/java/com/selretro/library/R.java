package com.selretro.library;

public final class R {

    public static final class attr {
        public static final int drawSelectorOnTop = 2130772003;
        public static final int numColumns = 2130772004;
        public static final int itemMargin = 2130772005;
    }

    public static final class styleable {
        public static final int StaggeredGridView_drawSelectorOnTop = 0;
        public static final int StaggeredGridView_itemMargin = 2;
        public static final int StaggeredGridView_numColumns = 1;
        public static final int[] StaggeredGridView = {
                        R.attr.drawSelectorOnTop,
                        R.attr.numColumns,
                        R.attr.itemMargin
        };
    }

}
