/*
 * Behaves exactly as MypageAdapter, under a separate type.
 */
package com.renrorio.ynbh.adapter;

import android.view.View;

import java.util.List;

/**
 * 首页分类网格的分页适配器，与 MypageAdapter 相同。
 */
public class MygridpageAdapter extends MypageAdapter {

	public MygridpageAdapter(List<View> views) {
		super(views);
	}
}
