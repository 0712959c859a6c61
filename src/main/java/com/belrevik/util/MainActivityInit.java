/*
 * Builds a fixed menu of nine channels, each a ContentValues holding a channelId, a display
 * channelName and a web url for that service. Each call creates new ContentValues objects and a
 * new list, so a caller may change or reorder what it gets without affecting later calls.
 */
package com.belrevik.util;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

public class MainActivityInit {
	public MainActivityInit() {
		
	}
	
	/**
	 * Entries are added in ascending channelId order, "1" through "9", so list index i holds
	 * channelId i+1. The ids are stored as strings, so read them with getAsString or convert them
	 * before any numeric comparison.
	 */
	public List<ContentValues> getSecChannel(){
		ContentValues accu = new ContentValues();
		accu.put("channelId", "1");
		accu.put("channelName", "公积金");
		accu.put("url", "http://www.gxqzgjjfzx.com/");
		
		ContentValues gxylbx = new ContentValues();
		gxylbx.put("channelId", "2");
		gxylbx.put("channelName", "参保信息");
		gxylbx.put("url", "http://gx.si.gov.cn:8001/siweb/login.do?method=begin");
		
		ContentValues ytgl = new ContentValues();
		ytgl.put("channelId", "3");
		ytgl.put("channelName", "退休待遇");
		ytgl.put("url", "http://www.gxzf.gov.cn/ggxx/ldyshbz/txgl/201104/t20110421_315455.htm");

		
		ContentValues Water = new ContentValues();
		Water.put("channelId", "4");
		Water.put("channelName", "水费");
		Water.put("url", "http://www.gxlcwater.com/shuifei_query.asp");
		
		ContentValues dianzhangcha = new ContentValues();
		dianzhangcha.put("channelId", "5");
		dianzhangcha.put("channelName", "电费");
		dianzhangcha.put("url", "http://95598.gx.csg.cn/");
		
		ContentValues gascost = new ContentValues();
		gascost.put("channelId", "6");
		gascost.put("channelName", "燃气费");
		gascost.put("url", "http://www.nnzrgas.com/login.php");

		
		ContentValues violation = new ContentValues();
		violation.put("channelId", "7");
		violation.put("channelName", "交通违法");
		violation.put("url", "http://cg.gxjtaq.com/index");
		
		ContentValues tel = new ContentValues();
		tel.put("channelId", "8");
		tel.put("channelName", "移动话费");
		tel.put("url", "http://service.gx.10086.cn/fee/zhyecx/");
		
		ContentValues telecom = new ContentValues();
		telecom.put("channelId", "9");
		telecom.put("channelName", "电信资费");
		telecom.put("url", "http://gx.189.cn/service/service_login.jsp");
		
		// A new channel needs both its own ContentValues above and an add call here, or it never
		// appears in the menu.
		List<ContentValues> tempSecradyMenu = new ArrayList<ContentValues>();
		tempSecradyMenu.add(accu);
		tempSecradyMenu.add(gxylbx);
		tempSecradyMenu.add(ytgl);
		tempSecradyMenu.add(Water);
		tempSecradyMenu.add(dianzhangcha);
		tempSecradyMenu.add(gascost);
		tempSecradyMenu.add(violation);
		tempSecradyMenu.add(tel);
		tempSecradyMenu.add(telecom);
		return tempSecradyMenu;
		
	}
}
