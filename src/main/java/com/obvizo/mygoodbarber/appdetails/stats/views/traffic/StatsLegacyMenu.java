/*
 * Builds a horizontal row of equal-width tab buttons, one per enum constant. Each button is a
 * colored square holding an icon and a label, with a small triangle marker underneath. Callers set
 * the titles, backgrounds and drawables arrays first and then call init, which sizes and adds all
 * child views. The arrays are read by index, so backgrounds and drawables need at least as many
 * entries as titles. Children are found again through string tags built from each constant's name.
 * Touching a button moves the visible triangle under it and records its constant as the selected
 * one.
 */
package com.obvizo.mygoodbarber.appdetails.stats.views.traffic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.v2.core.common.utils.GBLog;

/**
 * Row of filter buttons, with a triangle marker shown under the selected one.
 */
public class StatsLegacyMenu<E extends Enum<E>> extends LinearLayout
{
	@SuppressLint("NewApi")
	public StatsLegacyMenu(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	public StatsLegacyMenu(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	public StatsLegacyMenu(Context context) 
	{
		super(context);
	}

	/**
	 * Stays null until a button is touched or setSelectedButton is called; init shows the first
	 * triangle but does not set this field.
	 */
	private E selected;
	public E getSelectedButton() {
		return selected;
	}
	public void setSelectedButton(E selectedButton) {
		this.selected = selectedButton;
	}

	private int[] backgrounds;
	private int[] drawables;	
	private E[] titles;	
	
	public void setBackgrounds(int[] backgrounds) {
		this.backgrounds = backgrounds;
	}
	public void setDrawables(int[] drawables) {
		this.drawables = drawables;
	}	
	public void setTitles(E[] titles) {
		this.titles = titles;
	}	
	public void disableClick() {
		enableClick = false;
	}
	public void enableClick() {
		enableClick = true;
	}
	public boolean isClickEnabled() {
		return enableClick;
	}		
	
	/**
	 * When false, the touch listener consumes every event without changing the selection or the
	 * markers.
	 */
	private boolean enableClick = true;
	
	public void init()
	{
		//TODO: Check is backgrounds array has good size
		//TODO: Check is drawables array has good size
		
		int screenWidth = UiUtils.getScreenWidth(getContext());
		int padding = UiUtils.dpToPixels(10, getContext());		
		// Splits the width left inside the side padding evenly, then subtracts each button's share
		// of the gaps. With a 1080 px screen, 30 px padding and 3 titles: buttonWidth = 1020 / 3 =
		// 340, the gap share is floor(2 * 30 / 3) = 20, so originalWidth = 320.
		float buttonWidth = (float)(screenWidth - 2 * padding) / (float)titles.length;
		float buttonMargin = padding;	
		int originalWidth = (int)Math.floor(buttonWidth - (int)Math.floor((float)((titles.length - 1) * buttonMargin) / (float)titles.length));
		
		LayoutParams params = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setPadding(padding, 0, padding, getResources().getDimensionPixelSize(R.dimen.commerce_stats_container_side_padding));		
		setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout[] customOverlayBtn = new LinearLayout[titles.length];
		
		for(int i = 0; i < titles.length; i++)
		{
			MarginLayoutParams containerParams = new LayoutParams(originalWidth, LayoutParams.WRAP_CONTENT);
			
			LinearLayout container = new LinearLayout(getContext());
			container.setLayoutParams(containerParams);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setGravity(Gravity.CENTER);
			container.setTag(titles[i].name()+"_container");
			
			MarginLayoutParams liParams = new LayoutParams(originalWidth, originalWidth);
			customOverlayBtn[i] = new LinearLayout(getContext());
			customOverlayBtn[i].setGravity(Gravity.CENTER);
			customOverlayBtn[i].setOrientation(LinearLayout.VERTICAL);
			
			// Half-gap margins go only on inner sides, so each gap between neighbours is one full
			// padding. In the 3-title example the row is 3 * 320 + 15 + 30 + 15 = 1020 px, exactly
			// the width inside the padding. A single title takes the first branch and gets only a
			// right margin.
			if(i == 0)
				containerParams.setMargins(0, 0, (int)Math.floor(buttonMargin / 2.f), 0);	
			else if(i == titles.length-1)
				containerParams.setMargins((int)Math.floor(buttonMargin / 2.f), 0, 0, 0);	
			else 
				containerParams.setMargins((int)Math.floor(buttonMargin / 2.f), 0, (int)Math.floor(buttonMargin / 2.f), 0);
			
			customOverlayBtn[i].setLayoutParams(liParams);
			customOverlayBtn[i].setBackgroundResource(backgrounds[i]);
	
			// The icon takes 70% of the square's side, e.g. 224 px for a 320 px button, which
			// leaves room for the label below it.
			float imageSize = (float)originalWidth * 0.7f;
			MarginLayoutParams imgParams = new LayoutParams(Math.round(imageSize), Math.round(imageSize));
			ImageView img = new ImageView(getContext());
			img.setLayoutParams(imgParams);	
			img.setImageResource(drawables[i]);
			img.setTag(titles[i].name()+"_img");
			customOverlayBtn[i].addView(img);
					
			TextView txt = new TextView(getContext());
			txt.setText(titles[i].toString());
			txt.setTextColor(Color.WHITE);
			txt.setTextSize(14);
			txt.setGravity(Gravity.CENTER);
			txt.setTag(titles[i].name()+"_txt");
			customOverlayBtn[i].addView(txt);

			container.addView(customOverlayBtn[i]);
			
			int triangleWidth = getResources().getDimensionPixelSize(R.dimen.commerce_stats_tab_triangle_width);
			int triangleHeight = getResources().getDimensionPixelSize(R.dimen.commerce_stats_tab_triangle_height);						
			MarginLayoutParams triangleParams = new LayoutParams(triangleWidth, triangleHeight);
			triangleParams.setMargins(0, 0, 0, 0);
			
			LinearLayout triangle = null;
			
			// The triangle's fill color is picked to match the button's background drawable.
			if(backgrounds[i] == R.drawable.mygb_stats_green_background)
				triangle = new StatsLegacyMenuTriangle(getContext(), getResources().getColor(R.color.green), triangleWidth, triangleHeight);
			else if(backgrounds[i] == R.drawable.mygb_stats_orange_background)
				triangle = new StatsLegacyMenuTriangle(getContext(), getResources().getColor(R.color.rainbow_color_medium_orange), triangleWidth, triangleHeight);
			else if(backgrounds[i] == R.drawable.mygb_stats_blue_background)
				triangle = new StatsLegacyMenuTriangle(getContext(), getResources().getColor(R.color.turquoise), triangleWidth, triangleHeight);						
			
			triangle.setLayoutParams(triangleParams);					
			triangle.setBackgroundColor(getResources().getColor(R.color.white));
			triangle.setTag(titles[i].name()+"_triangle");
			// Only the first button starts with its marker shown.
			triangle.setVisibility(i==0 ? View.VISIBLE : View.INVISIBLE);
			
			container.addView(triangle);
			
			container.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
				    // Returning true swallows the touch while clicks are disabled.
				    if(!enableClick)				    	
				    	return true;
				    
					GBLog.d(getClass().getName(), event.toString());
					
					switch(event.getActionMasked()){
					case MotionEvent.ACTION_DOWN:
						
						GBLog.d(getClass().getName(), v.getTag().toString());
						
						// The touched container is matched by its tag. Every triangle is looked up
						// from the root view, so these tag names must be unique in the whole
						// window, not just within this menu.
						for (E title : titles) 
							if(v.getTag().equals(title.name()+"_container")) 
							{
								v.getRootView().findViewWithTag(title.name()+"_triangle").setVisibility(View.VISIBLE);
								setSelectedButton(title);
							}							
							else v.getRootView().findViewWithTag(title.name()+"_triangle").setVisibility(View.INVISIBLE);
						break;						
					default:
						break;
					}
					// Returning false leaves the event unconsumed for other handling.
					return false;					
				}
			});		
			
			addView(container);
		}
	}
	
	/**
	 * Needs a non-null selected constant. It shows only that constant's triangle, compared by
	 * name, and hides the rest, which makes it the way to update the markers after
	 * setSelectedButton, since that setter changes no views.
	 */
	public void redrawTriangles() {
		for (E title : titles) {
			if(selected.name().equals(title.name()))
				this.getRootView().findViewWithTag(title.name()+"_triangle").setVisibility(View.VISIBLE);
			else 
				this.getRootView().findViewWithTag(title.name()+"_triangle").setVisibility(View.INVISIBLE);
		}
	} 
}
