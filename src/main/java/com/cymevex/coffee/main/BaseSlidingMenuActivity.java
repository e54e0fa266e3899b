/*
 * Adds a left sliding menu to the base activity using the SlidingMenu library, with a shadow, a
 * resource-defined offset, a 0.35 fade and full-screen swipe to open. The menu is attached after
 * super.onCreate, so the layout and toolbar already exist, and the screen shows the coffer_done
 * text title with a back icon.
 */
package com.cymevex.coffee.main;

import android.os.Bundle;

import com.cymevex.coffee.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class BaseSlidingMenuActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 SlidingMenu menu = new SlidingMenu(this);
         menu.setMode(SlidingMenu.LEFT);
         menu.setShadowWidthRes(R.dimen.shadow_width);
         menu.setShadowDrawable(R.drawable.shadow);

         //设置滑动菜单的宽度
         menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
         menu.setFadeDegree(0.35f);
         //设置触摸的的模式
         menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
         
         /**
          * SLIDING_WINDOW will include the Title/ActionBar in the content
          * section of the SlidingMenu, while SLIDING_CONTENT does not.
          */
         menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
         //为侧滑菜单设置布局
         menu.setMenu(R.layout.sliding_menu);
	}

	@Override
	public int getContentId() {
		return R.layout.activity_base_sliding_menu;
	}

	@Override
	protected int getTitleString() {
		return R.string.coffer_done;
	}

	@Override
	public boolean isBackHide() {
		return false;
	}

	

}
