/*
 * Plain data holder for a two-level list; each level's list starts empty, so callers can add to it
 * without a null check.
 */
package com.meldarel.supeibao.bean;

import java.util.ArrayList;

/**
 * 已结案页面三级列表的第一级:一个标题和它下面的分组
 */
public class ParentEntity {

	/**
	 * 第二级:分组标题和其下的各项名称
	 */
	public static class ChildEntity {
		public String groupName;
		public ArrayList<String> childNames = new ArrayList<String>();
	}

	public String groupName;
	public ArrayList<ChildEntity> childs = new ArrayList<ChildEntity>();
}
