/*
 * Holds beans in a list and shows the view of whichever bean setVisibleView selects.
 */
package com.lorravo.sdk.myview;

import android.view.View;

import java.util.ArrayList;

public class MyRadioGroup extends ArrayList<MyRadioBean>{
	int visibleIndex = 0; // 标记哪个被显示
	public MyRadioGroup(){
		for(MyRadioBean myRadioBean : MyRadioGroup.this){
			myRadioBean.getView().setVisibility(View.INVISIBLE);
			myRadioBean.setIsVisible(false);
		}
		visibleIndex = 0;
		if(!MyRadioGroup.this.isEmpty()){
			MyRadioGroup.this.get(visibleIndex).setIsVisible(false);
			MyRadioGroup.this.get(visibleIndex).getView().setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides every view first, then re-shows each bean whose getIndex equals the argument; if none
	 * matches, all stay hidden.
	 */
	public void setVisibleView(int index){
		visibleIndex = index;
		for(MyRadioBean myRadioBean : MyRadioGroup.this){
			myRadioBean.getView().setVisibility(View.INVISIBLE);
			myRadioBean.setIsVisible(false);
			if(myRadioBean.getIndex()==index){
				myRadioBean.getView().setVisibility(View.VISIBLE);
				myRadioBean.setIsVisible(true);
			}
		}
	}
	
	/**
	 * Looks up by list position visibleIndex, which is 0 or the argument last passed to
	 * setVisibleView, and throws IndexOutOfBoundsException when the list is shorter.
	 */
	public MyRadioBean getVisibleBean(){
		return MyRadioGroup.this.get(visibleIndex);
	}
}
