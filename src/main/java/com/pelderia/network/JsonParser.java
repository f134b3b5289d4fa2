/*
 * Turns JSON response strings into bean objects, lists and maps for the app's screens, using
 * org.json. Each list or bean method parses the whole string inside one try block. A malformed
 * string, a missing key or a wrong type prints the stack trace and returns null rather than a
 * partial result, while an empty array gives an empty list. Screens with several sections get a
 * HashMap under fixed keys such as "titlelist" and "newslist". The user and review methods return
 * a result/message map instead, where "-1" marks a local or parse failure, and a successful login
 * fills the shared UserBean singleton and hands it to the application for storing.
 */
package com.pelderia.network;

import android.content.Context;
import android.util.Log;

import com.pelderia.bean.AppBean;
import com.pelderia.bean.AreaBean;
import com.pelderia.bean.MessageBean;
import com.pelderia.bean.ProjectAdBean;
import com.pelderia.bean.ProjectBean;
import com.pelderia.bean.ProjectClassBean;
import com.pelderia.bean.ProjectDetailBean;
import com.pelderia.bean.PushEveryDayBean;
import com.pelderia.bean.ReviewBean;
import com.pelderia.bean.TaoMineProjectsKeyWordBean;
import com.pelderia.bean.TaoMineProjectsMoneyBean;
import com.pelderia.bean.UserBean;
import com.pelderia.tool.EvmenixApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {
	private Context mContext;
	public JsonParser(){
		
	}
	/**
	 * The context is needed only by the user-parsing methods, which cast its application context
	 * to EvmenixApplication. With the no-argument constructor mContext stays null. A successful
	 * login, registration or edit then throws inside the try block and is reported as result "-1".
	 */
	public JsonParser(Context context){
		this.mContext = context;
	}

	/**
	 * Shared by every formTime call on this parser instance. It gives the day only, in the
	 * device's default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Converts a string of whole seconds since the epoch into a day string. For example, "86400"
	 * becomes 86400000 ms, one day after the epoch. An empty input returns an empty string.
	 */
	private String formTime(String jsonTime) {
		String time = "";
		// Lets absent times, such as a review with no reply yet, stay blank instead of failing to
		// parse.
		if (jsonTime.equals("")) {
			
		}
		else{
			// A non-numeric string throws NumberFormatException here, and a null string throws
			// inside equals above. Either one reaches the caller's catch, so the caller's whole
			// list becomes null.
			long seconds=Long.valueOf(jsonTime);
			// The input is in seconds while Date takes milliseconds, hence the factor of 1000. The
			// long multiplication keeps large second counts from overflowing int arithmetic.
			time = sdf .format(new Date(seconds * 1000));
		}
		return time;
	}
	
	/**
	 * Second formatter, with month, day, hour and minute instead of a full date. It is shared
	 * across calls the same way as sdf.
	 */
	private SimpleDateFormat sdfhour = new SimpleDateFormat("MM月dd日　HH:mm");
	/**
	 * Same seconds-to-text conversion as formTime, but it uses the month/day/hour/minute pattern.
	 * An empty input returns an empty string.
	 */
	private String formTimeWithHour(String jsonTime) {
		String time = "";
		if (jsonTime.equals("")) {
			
		}
		else{
			long seconds=Long.valueOf(jsonTime);
			time = sdfhour.format(new Date(seconds * 1000));
		}
		return time;
	}
	/**
	 * Flattens a city array into one AreaBean per area. Each element needs "cityid", "cityname",
	 * "headername" and an "areas" object. A city whose "areas" object is empty adds nothing.
	 */
	public ArrayList<AreaBean> getAllArea(String json) {
		ArrayList<AreaBean> areaList = null;
		JSONArray array = null;
		int length;
		try{
			array=new JSONArray(json);
			length = array.length();
			areaList = new ArrayList<AreaBean>();
			for(int i=0;i<length;i++){
				JSONObject jsonobj=array.getJSONObject(i);
				// "areas" must be an object that maps area id to area name. Each key becomes the
				// area id and its value the area name, so {"11":"A","12":"B"} yields two beans for
				// the same city.
				JSONObject areacellobj = jsonobj.getJSONObject("areas");
				Iterator iter = areacellobj.keys();
				while(iter.hasNext()){
					String key = iter.next().toString();
					
					AreaBean ab = new AreaBean();
					// The city fields are read again for each area, so every bean from one city
					// carries the same id, name and head letter.
					ab.setCityId(jsonobj.getString("cityid"));
					ab.setCityName(jsonobj.getString("cityname"));

					ab.setAreaName(areacellobj.getString(key));
					ab.setAreaId(key);
					
					ab.setCityNameHead(jsonobj.getString("headername"));
					
					areaList.add(ab);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			areaList = null;
		}
		
		return areaList;
	}
	/**
	 * One AreaBean per array element, holding only city id, name and head, with no area fields
	 * set. Any element missing one of the three keys makes the result null.
	 */
	public ArrayList<AreaBean> getAllCity(String json) {
		ArrayList<AreaBean> cityList = null;
		JSONArray array = null;
		int length;
		try{
			array=new JSONArray(json);
			length = array.length();
			cityList = new ArrayList<AreaBean>();
			for(int i=0;i<length;i++){
				JSONObject jsonobj=array.getJSONObject(i);
				
				AreaBean ab = new AreaBean();
				ab.setCityId(jsonobj.getString("cityid"));
				ab.setCityName(jsonobj.getString("cityname"));
				ab.setCityNameHead(jsonobj.getString("headername"));
				
				cityList.add(ab);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			cityList = null;
		}

		return cityList;
	}
	
	/**
	 * Reads a home-page object that needs both a "focus" and a "news" array. If either is absent
	 * the whole map is null, even when the other parsed.
	 */
	public HashMap<String, ArrayList<ProjectBean>> getProjectsList(String json) {
		HashMap<String, ArrayList<ProjectBean>> map = null;
		JSONObject object = null;
		JSONArray ja = null;
		JSONArray ja2 = null;
		int length;
		int length2;
		try{
			object=new JSONObject(json);
			ja = object.getJSONArray("focus");
			map = new HashMap<String, ArrayList<ProjectBean>>();
			ArrayList<ProjectBean> titlelist = new ArrayList<ProjectBean>();
			length = ja.length();
			for(int i=0;i<length;i++){
				JSONObject jsonobj=ja.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				bean.setThumb(jsonobj.getString("thumb"));
				
				titlelist.add(bean);
			}

			ArrayList<ProjectBean> newslist = new ArrayList<ProjectBean>();
			ja2 = object.getJSONArray("news");
			length2 = ja2.length();
			for(int i=0;i<length2;i++){
				JSONObject jsonobj=ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				bean.setThumb(jsonobj.getString("thumb"));
				// Only news items need "description". Focus items are read without it, so their
				// description is left at the bean's default.
				bean.setDescription(jsonobj.getString("description"));
				newslist.add(bean);
			}
			
			map.put("titlelist", titlelist);
			map.put("newslist", newslist);
		}
		catch(Exception e){
			e.printStackTrace();
			map = null;
		}

		
		return map;
	}
	
	/**
	 * The list is created before parsing so that an empty array returns an empty list. The catch
	 * then resets it to null, so callers never get a half-filled list.
	 */
	public ArrayList<ProjectClassBean> getProjectClassesList(String json) {
		ArrayList<ProjectClassBean> newslist = null;
		try {
			newslist = new ArrayList<ProjectClassBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for (int i = 0; i < length2; i++) {
				JSONObject jsonobj = ja2.getJSONObject(i);
				ProjectClassBean bean = new ProjectClassBean();
				bean.setUrl(jsonobj.getString("url"));
				bean.setCatname(jsonobj.getString("catname"));
				bean.setCatid(jsonobj.getString("catid"));
				bean.setImage(jsonobj.getString("image"));
				newslist.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			newslist = null;
		}

		return newslist;
	}
	
	/**
	 * Needs six arrays: "focus" plus five video sections. They map to the keys "titlelist" and
	 * "videoList1" to "videoList5" in the order recommend, finance, manage, business, tips. A
	 * missing section makes the whole map null.
	 */
	public HashMap<String, ArrayList<ProjectBean>> getProjectsVideoList(String json) {
		HashMap<String, ArrayList<ProjectBean>> map = null;
		ArrayList<ProjectBean> titlelist,videoList1,videoList2,videoList3,videoList4,videoList5;
		try{
			JSONObject object=new JSONObject(json);
			map = new HashMap<String, ArrayList<ProjectBean>>();
			titlelist = new ArrayList<ProjectBean>();
			JSONArray ja = object.getJSONArray("focus");
			int length = ja.length();
			for(int i=0;i<length;i++){
				JSONObject jsonobj=ja.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				bean.setThumb(jsonobj.getString("thumb"));
				
				titlelist.add(bean);
			}
			

			videoList1 = new ArrayList<ProjectBean>();
			JSONArray ja2 = object.getJSONArray("recommend");
			int length2 = ja2.length();
			for(int i=0;i<length2;i++){
				JSONObject jsonobj=ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				bean.setThumb(jsonobj.getString("thumb"));
				bean.setDescription(jsonobj.getString("description"));
				
				videoList1.add(bean);
			}


			videoList2 = new ArrayList<ProjectBean>();
			ja2 = object.getJSONArray("finance");
			length2 = ja2.length();
			for(int i=0;i<length2;i++){
				JSONObject jsonobj=ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				bean.setThumb(jsonobj.getString("thumb"));
				bean.setDescription(jsonobj.getString("description"));
				
				videoList2.add(bean);
			}

			videoList3 = new ArrayList<ProjectBean>();
			ja2 = object.getJSONArray("manage");
			length2 = ja2.length();
			for(int i=0;i<length2;i++){
				JSONObject jsonobj=ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				bean.setThumb(jsonobj.getString("thumb"));
				bean.setDescription(jsonobj.getString("description"));
				
				videoList3.add(bean);
			}

			videoList4 = new ArrayList<ProjectBean>();
			ja2 = object.getJSONArray("business");
			length2 = ja2.length();
			for(int i=0;i<length2;i++){
				JSONObject jsonobj=ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				bean.setThumb(jsonobj.getString("thumb"));
				bean.setDescription(jsonobj.getString("description"));
				
				videoList4.add(bean);
			}
			

			videoList5 = new ArrayList<ProjectBean>();
			ja2 = object.getJSONArray("tips");
			length2 = ja2.length();
			for(int i=0;i<length2;i++){
				JSONObject jsonobj=ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				bean.setThumb(jsonobj.getString("thumb"));
				bean.setDescription(jsonobj.getString("description"));
				
				videoList5.add(bean);
			}
			// Padding runs only after all five sections parsed, so a failure earlier leaves
			// nothing to pad. The focus list is never padded.
			checkVideo(videoList1);
			checkVideo(videoList2);
			checkVideo(videoList3);
			checkVideo(videoList4);
			checkVideo(videoList5);
			
			map.put("titlelist", titlelist);
			map.put("videoList1", videoList1);
			map.put("videoList2", videoList2);
			map.put("videoList3", videoList3);
			map.put("videoList4", videoList4);
			map.put("videoList5", videoList5);
		}
		catch(Exception e){
			e.printStackTrace();
			map = null;
		}

		
		return map;
	}
	// Pads an odd-sized list with an empty "ERROR" entry so it has an even size.
	private void checkVideo(ArrayList<ProjectBean> videoList) {
		// For example, 5 items become 6 with the "ERROR" filler at the end. An empty list has size
		// 0, which is even, so it gets no filler.
		if(videoList.size()%2!=0){
			ProjectBean bean = new ProjectBean();
			bean.setContentID("ERROR");
			bean.setTitle("");
			bean.setUrl("");
			bean.setThumb("");
			bean.setDescription("");
			
			videoList.add(bean);
		}
		
	}
	
	/**
	 * Maps each element's "link", "contentid", "title" and "thumb" straight into a ProjectAdBean.
	 * All four keys are required in every element.
	 */
	public ArrayList<ProjectAdBean> getProjectAdsList(String json) {
		ArrayList<ProjectAdBean> newslist = null;
		try {
			newslist = new ArrayList<ProjectAdBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for (int i = 0; i < length2; i++) {
				JSONObject jsonobj = ja2.getJSONObject(i);
				ProjectAdBean bean = new ProjectAdBean();
				bean.setLink(jsonobj.getString("link"));
				bean.setContentid(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setThumb(jsonobj.getString("thumb"));
				newslist.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			newslist = null;
		}

		return newslist;
	}
	
	/**
	 * Same input shape as getProjectAdsList, but it builds ProjectBean entries instead.
	 */
	public ArrayList<ProjectBean> getMineAppADList(String json) {
		ArrayList<ProjectBean> newslist = null;
		try {
			newslist = new ArrayList<ProjectBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for (int i = 0; i < length2; i++) {
				JSONObject jsonobj = ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				
				// The ad's "link" is stored in the bean's url field, so callers read it back with
				// the url getter.
				bean.setUrl(jsonobj.getString("link"));

				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setThumb(jsonobj.getString("thumb"));
				
				newslist.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			newslist = null;
		}
		
		return newslist;
	}
	
	/**
	 * Each element must carry "address", "contentid", "thumb" and "title". Any missing key makes
	 * the whole list null.
	 */
	public ArrayList<AppBean> getMineAppList(String json) {
		ArrayList<AppBean> newslist = null;
		try {
			newslist = new ArrayList<AppBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for (int i = 0; i < length2; i++) {
				JSONObject jsonobj = ja2.getJSONObject(i);
				AppBean bean = new AppBean();
				
				bean.setAddress(jsonobj.getString("address"));
				bean.setContentid(jsonobj.getString("contentid"));
				bean.setThumb(jsonobj.getString("thumb"));
				bean.setTitle(jsonobj.getString("title"));
				
				newslist.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			newslist = null;
		}
		
		return newslist;
	}
	
	/**
	 * Each element needs "contentid", "title", "catid", "thumb" and "description".
	 */
	public ArrayList<ProjectBean> getProjectsLikeList(String json) {
		ArrayList<ProjectBean> newslist = null;
		try {
			newslist = new ArrayList<ProjectBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for (int i = 0; i < length2; i++) {
				JSONObject jsonobj = ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				// The url field receives the "catid" value here, so for these beans the url getter
				// returns a category id.
				bean.setUrl(jsonobj.getString("catid"));
				bean.setThumb(jsonobj.getString("thumb"));
				bean.setDescription(jsonobj.getString("description"));
				newslist.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			newslist = null;
		}

		return newslist;
	}
	
	/**
	 * Like getProjectsLikeList, but without "description". The url field again holds "catid".
	 */
	public ArrayList<ProjectBean> getSearchProjectsList(String json) {
		ArrayList<ProjectBean> newslist = null;
		try {
			newslist = new ArrayList<ProjectBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for (int i = 0; i < length2; i++) {
				JSONObject jsonobj = ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("catid"));
				bean.setThumb(jsonobj.getString("thumb"));
				newslist.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			newslist = null;
		}

		return newslist;
	}
	
	/**
	 * The outer catch voids the whole list for a missing id, title or thumb. A missing description
	 * does not do this.
	 */
	public ArrayList<ProjectBean> get8ClassList(String json) {
		ArrayList<ProjectBean> list = null;
		try {
			list = new ArrayList<ProjectBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for (int i = 0; i < length2; i++) {
				JSONObject jsonobj = ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setThumb(jsonobj.getString("thumb"));
				// The inner try catches a missing "description" for that element only, sets it to
				// "" and keeps the element in the list.
				try{
					bean.setDescription(jsonobj.getString("description"));
				}catch(Exception e){
					bean.setDescription("");
					e.printStackTrace();
				}
				
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}
	
	/**
	 * Reads one detail object. All nine keys, from "brandname" to "area", are required, and any
	 * missing one returns null.
	 */
	public ProjectDetailBean getProjectsDetail(String json) {
		ProjectDetailBean bean = null;
		JSONObject jsonobj;
		try{
			jsonobj=new JSONObject(json);
			bean = new ProjectDetailBean();
			bean.setBrandname(jsonobj.getString("brandname"));
			bean.setTrand(jsonobj.getString("trand"));
			bean.setInvest(jsonobj.getString("invest"));
			bean.setDescription(jsonobj.getString("description"));
			bean.setJoinement(jsonobj.getString("joinement"));
			bean.setAdvantage(jsonobj.getString("advantage"));
			bean.setWebsite(jsonobj.getString("website"));
			bean.setPhone(jsonobj.getString("phone"));
			bean.setArea(jsonobj.getString("area"));
		}
		catch(Exception e){
			e.printStackTrace();
			bean = null;
		}
		
		return bean;
	}
	
	/**
	 * Each key/value pair in each element becomes a bean, with the key as money id and the value
	 * as title. For example, [{"1":"a","2":"b"},{"3":"c"}] gives three beans. The order within one
	 * object follows the keys() iterator.
	 */
	public ArrayList<TaoMineProjectsMoneyBean> getTaoMineProjectsMoney(String json) {
		ArrayList<TaoMineProjectsMoneyBean> list = null;
		try{
			list = new ArrayList<TaoMineProjectsMoneyBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for(int i=0;i<length2;i++){
				JSONObject jsonobj=ja2.getJSONObject(i);
				
				Iterator iter = jsonobj.keys();
				while(iter.hasNext()){
					String key = iter.next().toString();
				
					TaoMineProjectsMoneyBean bean = new TaoMineProjectsMoneyBean();
					bean.setMoneyID(key);
					bean.setMoneyTitle(jsonobj.getString(key));
					list.add(bean);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	/**
	 * Only the "tag" of each element is kept, and it is stored as the bean's title.
	 */
	public ArrayList<TaoMineProjectsKeyWordBean> getTaoMineKeyWordList(String json) {
		ArrayList<TaoMineProjectsKeyWordBean> newslist = null;
		try {
			newslist = new ArrayList<TaoMineProjectsKeyWordBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for (int i = 0; i < length2; i++) {
				JSONObject jsonobj = ja2.getJSONObject(i);
				TaoMineProjectsKeyWordBean bean = new TaoMineProjectsKeyWordBean();
				bean.setTitle(jsonobj.getString("tag"));
				newslist.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			newslist = null;
		}

		return newslist;
	}
	/**
	 * Reads only "catname" and "catid". Unlike getProjectClassesList, url and image stay unset and
	 * are not required.
	 */
	public ArrayList<ProjectClassBean> getTaoMineProjectsClassList(String json) {
		ArrayList<ProjectClassBean> newslist = null;
		try {
			newslist = new ArrayList<ProjectClassBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for (int i = 0; i < length2; i++) {
				JSONObject jsonobj = ja2.getJSONObject(i);
				ProjectClassBean bean = new ProjectClassBean();
				bean.setCatname(jsonobj.getString("catname"));
				bean.setCatid(jsonobj.getString("catid"));
				newslist.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			newslist = null;
		}

		return newslist;
	}

	/**
	 * Registration, login and edit differ only in the fixed success text. They pass it down as the
	 * message used when result is "1".
	 */
	public HashMap<String,String> userReg(String json, String name, String pw) {
		return parseUserJson("注册成功",json,name,pw);
	}
	
	public HashMap<String,String> userLogin(String json, String name, String pw) {
		return parseUserJson("登录成功",json,name,pw);
	}

	public HashMap<String,String> EditUserInfo(String json, String name, String pw,String userid,String nickname) {
		return parseUserJson("修改成功",json,name,pw,userid,nickname);
	}
	
	/**
	 * Returns a map with exactly the keys "result" and "message". On result "1", message is the
	 * passed-in success text and the user is saved. On any other result, message is the server's
	 * "message". On an exception, result is "-1" with a fixed network-failure text.
	 */
	private HashMap<String,String> parseUserJson(String message,String json, String name,String pw) {
		HashMap<String,String> map = new HashMap<String, String>();
		JSONObject object = null;
		try{
			Log.e("dz", json);
			object = new JSONObject(json);
			// The server's result is stored before it is checked. If a later step throws, the
			// catch overwrites it with "-1".
			map.put("result", object.getString("result"));
			if("1".equals(object.getString("result"))){
				// Fills the shared UserBean singleton in place, so other holders of that instance
				// see the new values. Email and phone are cleared because the response does not
				// carry them.
				UserBean ub = UserBean.getInstance();
				ub.setEmail("");
				ub.setMobilephone("");
				
				// The id and nickname come from the response, while the login name and password
				// are the values the caller passed in.
				ub.setUserid(object.getString("userid"));
				ub.setUserName(name);
				ub.setPassWord(pw);
				ub.setNickName(object.getString("nick"));
				
				// Needs mContext set through the one-argument constructor, and its application
				// must be an EvmenixApplication.
				EvmenixApplication application = (EvmenixApplication) mContext
						.getApplicationContext();
				application.storeUserInfo(ub);
			}
			else{
				// On a non-"1" result the server must supply "message". If it does not, getString
				// throws and the result becomes "-1".
				message=object.getString("message");
			}
		}
		catch(Exception e){
			e.printStackTrace();
			// "-1" sets local or parse failures apart from whatever result codes the server itself
			// returns.
			map.put("result", "-1");
			message = "网络访问失败";
		}
		
		map.put("message", message);
		return map;
	}

	/**
	 * Edit variant: on success the user id and nickname stored are the caller's arguments, not
	 * values from the response. The response only has to carry "result", plus "message" on
	 * failure.
	 */
	private HashMap<String,String> parseUserJson(String message,String json, String name,String pw,String userid,String nickname) {
		HashMap<String,String> map = new HashMap<String, String>();
		JSONObject object = null;
		try{
			Log.e("dz", json);
			object = new JSONObject(json);
			map.put("result", object.getString("result"));
			if("1".equals(object.getString("result"))){
				UserBean ub = UserBean.getInstance();
				ub.setEmail("");
				ub.setMobilephone("");
				
				ub.setUserid(userid);
				ub.setUserName(name);
				ub.setPassWord(pw);
				ub.setNickName(nickname);
				
				EvmenixApplication application = (EvmenixApplication) mContext
						.getApplicationContext();
				application.storeUserInfo(ub);
			}
			else{
				message=object.getString("message");
			}
		}
		catch(Exception e){
			e.printStackTrace();
			map.put("result", "-1");
			message = "网络访问失败";
		}
		
		map.put("message", message);
		return map;
	}
	
	/**
	 * Same result/message map as the user methods, but success writes no state. The message stays
	 * as the default submit-success text.
	 */
	public HashMap<String,String> updateReview(String json) {
		HashMap<String,String> map = new HashMap<String, String>();
		JSONObject object = null;
		String message="提交成功";
		try{
			object = new JSONObject(json);
			map.put("result", object.getString("result"));
			// Nothing is read on success, so the response needs no "message" key in that case.
			if("1".equals(object.getString("result"))){
				
			}
			else{
				message=object.getString("message");
			}
		}
		catch(Exception e){
			e.printStackTrace();
			map.put("result", "-1");
			message = "网络访问失败";
		}
		
		map.put("message", message);
		return map;
	}

	/**
	 * Needs "focus" and "policylist". Policy items carry only contentid, title and url, so they
	 * have no thumb.
	 */
	public HashMap<String, ArrayList<ProjectBean>> getSchoolPolicyList(String json) {
		HashMap<String, ArrayList<ProjectBean>> map = null;
		JSONObject object = null;
		JSONArray ja = null;
		JSONArray ja2 = null;
		int length;
		int length2;
		try{
			object=new JSONObject(json);
			ja = object.getJSONArray("focus");
			map = new HashMap<String, ArrayList<ProjectBean>>();
			ArrayList<ProjectBean> titlelist = new ArrayList<ProjectBean>();
			length = ja.length();
			for(int i=0;i<length;i++){
				JSONObject jsonobj=ja.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				bean.setThumb(jsonobj.getString("thumb"));
				
				titlelist.add(bean);
			}

			ArrayList<ProjectBean> newslist = new ArrayList<ProjectBean>();
			ja2 = object.getJSONArray("policylist");
			length2 = ja2.length();
			for(int i=0;i<length2;i++){
				JSONObject jsonobj=ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				newslist.add(bean);
			}
			
			map.put("titlelist", titlelist);
			map.put("newslist", newslist);
		}
		catch(Exception e){
			e.printStackTrace();
			map = null;
		}
		
		return map;
	}
	/**
	 * The second array's key is chosen by the caller through keyword. A keyword the response lacks
	 * makes the whole map null.
	 */
	public HashMap<String, ArrayList<ProjectBean>> getSchoolStoryList(String json,String keyword) {
		HashMap<String, ArrayList<ProjectBean>> map = null;
		JSONObject object = null;
		JSONArray ja = null;
		JSONArray ja2 = null;
		int length;
		int length2;
		try{
			object=new JSONObject(json);
			ja = object.getJSONArray("focus");
			map = new HashMap<String, ArrayList<ProjectBean>>();
			ArrayList<ProjectBean> titlelist = new ArrayList<ProjectBean>();
			length = ja.length();
			for(int i=0;i<length;i++){
				JSONObject jsonobj=ja.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				bean.setThumb(jsonobj.getString("thumb"));
				
				titlelist.add(bean);
			}

			ArrayList<ProjectBean> newslist = new ArrayList<ProjectBean>();
			ja2 = object.getJSONArray(keyword);
			length2 = ja2.length();
			for(int i=0;i<length2;i++){
				JSONObject jsonobj=ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setThumb(jsonobj.getString("thumb"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				
				// "updatetime" is optional per item. A missing value becomes "" and the item is
				// still added.
				try{
					bean.setUpdatetime(jsonobj.getString("updatetime"));
				}catch(Exception e){
					bean.setUpdatetime("");
					e.printStackTrace();
				}
				
				newslist.add(bean);
			}
			
			map.put("titlelist", titlelist);
			map.put("newslist", newslist);
		}
		catch(Exception e){
			e.printStackTrace();
			map = null;
		}
		
		return map;
	}
	
	/**
	 * Same shape as getSchoolStoryList, but each keyword item must also have "description" and has
	 * no updatetime.
	 */
	public HashMap<String, ArrayList<ProjectBean>> getSchoolModelList(String json,String keyword) {
		HashMap<String, ArrayList<ProjectBean>> map = null;
		JSONObject object = null;
		JSONArray ja = null;
		JSONArray ja2 = null;
		int length;
		int length2;
		try{
			object=new JSONObject(json);
			ja = object.getJSONArray("focus");
			map = new HashMap<String, ArrayList<ProjectBean>>();
			ArrayList<ProjectBean> titlelist = new ArrayList<ProjectBean>();
			length = ja.length();
			for(int i=0;i<length;i++){
				JSONObject jsonobj=ja.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				bean.setThumb(jsonobj.getString("thumb"));
				
				titlelist.add(bean);
			}

			ArrayList<ProjectBean> newslist = new ArrayList<ProjectBean>();
			ja2 = object.getJSONArray(keyword);
			length2 = ja2.length();
			for(int i=0;i<length2;i++){
				JSONObject jsonobj=ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setDescription(jsonobj.getString("description"));
				bean.setThumb(jsonobj.getString("thumb"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				
				newslist.add(bean);
			}
			
			map.put("titlelist", titlelist);
			map.put("newslist", newslist);
		}
		catch(Exception e){
			e.printStackTrace();
			map = null;
		}
		
		return map;
	}
	
	/**
	 * Overload for a bare array of model items. Every item needs contentid, title, thumb,
	 * description and url.
	 */
	public ArrayList<ProjectBean> getSchoolModelList(String json) {
		ArrayList<ProjectBean> newslist = null;
		try {
			newslist = new ArrayList<ProjectBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for (int i = 0; i < length2; i++) {
				JSONObject jsonobj = ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setThumb(jsonobj.getString("thumb"));
				bean.setDescription(jsonobj.getString("description"));
				bean.setUrl(jsonobj.getString("url"));
				newslist.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			newslist = null;
		}
		
		return newslist;
	}
	
	/**
	 * "message_time" is stored as received. It is not passed through formTime, unlike the review
	 * times.
	 */
	public ArrayList<MessageBean> getMineMessageList(String json) {
		ArrayList<MessageBean> newslist = null;
		try {
			newslist = new ArrayList<MessageBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for (int i = 0; i < length2; i++) {
				JSONObject jsonobj = ja2.getJSONObject(i);
				MessageBean bean = new MessageBean();
				bean.setMessageID(jsonobj.getString("messageid"));
				bean.setSubject(jsonobj.getString("subject"));
				bean.setMessageTime(jsonobj.getString("message_time"));
				bean.setContent(jsonobj.getString("content"));
				
				newslist.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			newslist = null;
		}
		
		return newslist;
	}

	/**
	 * Each review needs "gid", "content", "reply" and both time fields. The times are converted
	 * from epoch seconds, so an empty "replytime" gives a blank reply date.
	 */
	public ArrayList<ReviewBean> getReviewBeanList(String json) {
		ArrayList<ReviewBean> newslist = null;
		try {
			newslist = new ArrayList<ReviewBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for (int i = 0; i < length2; i++) {
				JSONObject jsonobj = ja2.getJSONObject(i);
				ReviewBean bean = new ReviewBean();
				bean.setReviewID(jsonobj.getString("gid"));
				bean.setAddtime(formTime(jsonobj.getString("addtime")));
				bean.setContent(jsonobj.getString("content"));
				bean.setReplytime(formTime(jsonobj.getString("replytime")));
				bean.setReply(jsonobj.getString("reply"));
				
				newslist.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			newslist = null;
		}
		
		return newslist;
	}
	
	/**
	 * Each item needs contentid, description, title, url and thumb.
	 */
	public ArrayList<ProjectBean> getMinePushList(String json) {
		ArrayList<ProjectBean> newslist = null;
		try {
			newslist = new ArrayList<ProjectBean>();
			JSONArray ja2 = new JSONArray(json);
			int length2 = ja2.length();
			for (int i = 0; i < length2; i++) {
				JSONObject jsonobj = ja2.getJSONObject(i);
				ProjectBean bean = new ProjectBean();
				
				bean.setContentID(jsonobj.getString("contentid"));
				bean.setDescription(jsonobj.getString("description"));
				bean.setTitle(jsonobj.getString("title"));
				bean.setUrl(jsonobj.getString("url"));
				bean.setThumb(jsonobj.getString("thumb"));
				// Every pushed item is flagged for the web view, whatever its url holds.
				bean.setToWebView(true);
				newslist.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			newslist = null;
		}
		
		return newslist;
	}
	/**
	 * Reads a single object with "title", "url" and "description". If any is missing the result is
	 * null.
	 */
	public PushEveryDayBean getPushEveryDayBean(String json) {
		PushEveryDayBean bean = null;
		JSONObject object;
		try{
			object =new JSONObject(json);
			bean = new PushEveryDayBean();
			bean.setTitle(object.getString("title"));
			bean.setUrl(object.getString("url"));
			bean.setDescription(object.getString("description"));
		}
		catch(Exception e){
			e.printStackTrace();
			bean = null;
		}
		
		return bean;
	}
	/**
	 * Login through another app: on success it stores the server's user id and nick with a blank
	 * name and password. Unlike parseUserJson, it takes the message from the response in every
	 * case.
	 */
	public HashMap<String, String> userLoginFromOtherApp(String json) {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject object = null;
		String message;
		try {
			Log.e("dz", json);
			object = new JSONObject(json);
			map.put("result", object.getString("result"));
			if ("1".equals(object.getString("result"))) {
				UserBean ub = UserBean.getInstance();
				ub.setEmail("");
				ub.setMobilephone("");
				
				ub.setUserid(object.getString("userid"));
				// Name and password are blanked because this login carries no local credentials.
				ub.setUserName("");
				ub.setPassWord("");
				ub.setNickName(object.getString("nick"));

				EvmenixApplication application = (EvmenixApplication) mContext
						.getApplicationContext();
				application.storeUserInfo(ub);
				
			}
			// Read on success too, so a success response without "message" still ends with result
			// "-1", after the user has already been stored.
			message = object.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
			map.put("result", "-1");
			message = "网络访问失败";
		}

		map.put("message", message);
		return map;
	}
}
