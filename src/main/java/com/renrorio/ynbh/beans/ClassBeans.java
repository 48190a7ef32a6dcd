/*
 * Plain data holder for one category or region, filled and read through its getters and setters by
 * the cache helpers; subclass makes it a tree of the same type.
 */
package com.renrorio.ynbh.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类或区域：subclass 为二级分类（第一项为“全部”，id 同上级），没有时为 null；
 * citylist 为本分类在各区域的条数
 */
public class ClassBeans {
	private String id;
	private String name;
	private String count;
	private String icon;
	/**
	 * CacheSqliteHelper stores this as nested JSON text at any depth, and a null list comes back
	 * as null rather than as an empty list.
	 */
	private List<ClassBeans> subclass;
	private ArrayList<CityArea> citylist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<ClassBeans> getSubclass() {
		return subclass;
	}

	public void setSubclass(List<ClassBeans> subclass) {
		this.subclass = subclass;
	}

	public ArrayList<CityArea> getCitylist() {
		return citylist;
	}

	public void setCitylist(ArrayList<CityArea> citylist) {
		this.citylist = citylist;
	}
}
